/*
 * Declares an empty class with no fields or methods.
 */
package com.jalrorix.tv.presenter;

public class HomePresenter  {
}
