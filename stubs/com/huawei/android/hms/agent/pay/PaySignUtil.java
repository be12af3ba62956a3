// Stand-in for the Huawei HMS agent's pay signing helper: SHA256withRSA over the sorted
// "key=value&..." string of a request's or result's non-empty fields (sign excluded).
package com.huawei.android.hms.agent.pay;

import android.util.Base64;

import com.huawei.hms.support.api.entity.pay.PayReq;
import com.huawei.hms.support.api.pay.PayResultInfo;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Map;
import java.util.TreeMap;

public class PaySignUtil {
    private static final String ALGORITHM = "SHA256WithRSA";

    public static String getStringForSign(PayReq req) {
        Map<String, Object> m = new TreeMap<>();
        m.put("productName", req.productName);
        m.put("productDesc", req.productDesc);
        m.put("merchantId", req.merchantId);
        m.put("applicationID", req.applicationID);
        m.put("amount", req.amount);
        m.put("requestId", req.requestId);
        m.put("country", req.country);
        m.put("sdkChannel", req.sdkChannel);
        m.put("url", req.url);
        m.put("urlVer", req.urlVer);
        m.put("currency", req.currency);
        m.put("merchantName", req.merchantName);
        m.put("serviceCatalog", req.serviceCatalog);
        m.put("extReserved", req.extReserved);
        return join(m);
    }

    private static String getStringForSign(PayResultInfo info) {
        Map<String, Object> m = new TreeMap<>();
        m.put("returnCode", info.returnCode);
        m.put("errMsg", info.errMsg);
        m.put("orderID", info.orderID);
        m.put("amount", info.amount);
        m.put("requestId", info.requestId);
        m.put("time", info.time);
        return join(m);
    }

    private static String join(Map<String, Object> m) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> e : m.entrySet()) {
            String v = e.getValue() == null ? "" : String.valueOf(e.getValue());
            if (v.isEmpty()) continue;
            if (sb.length() > 0) sb.append('&');
            sb.append(e.getKey()).append('=').append(v);
        }
        return sb.toString();
    }

    /** Returns the Base64 signature, or null when the key can't be used. */
    public static String rsaSign(String content, String privateKey) {
        try {
            KeyFactory kf = KeyFactory.getInstance("RSA");
            Signature s = Signature.getInstance(ALGORITHM);
            s.initSign(kf.generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT))));
            s.update(content.getBytes("UTF-8"));
            return Base64.encodeToString(s.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean checkSign(PayResultInfo info, String publicKey) {
        if (info == null || info.sign == null) return false;
        try {
            KeyFactory kf = KeyFactory.getInstance("RSA");
            Signature s = Signature.getInstance(ALGORITHM);
            s.initVerify(kf.generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT))));
            s.update(getStringForSign(info).getBytes("UTF-8"));
            return s.verify(Base64.decode(info.sign, Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }
}
