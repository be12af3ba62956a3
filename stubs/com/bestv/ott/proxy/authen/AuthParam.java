// Stand-in for the BesTV auth proxy's request parameters (filled by Gson from the page's JSON).
package com.bestv.ott.proxy.authen;

public class AuthParam {
}
