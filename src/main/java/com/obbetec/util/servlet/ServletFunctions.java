package com.obbetec.util.servlet;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

public final class ServletFunctions {
    
    private ServletFunctions() {}
    
    /**
     * Gets the specified cookie that was posted with the request.
     */
    public static Cookie getCookie(HttpServletRequest req, String name) {
        Cookie ret = null;
        Cookie[] cookies = req.getCookies();
        if (cookies != null) {
            for (Cookie cookie : cookies) {
                if (cookie.getName().equals(name)) {
                    ret = cookie;
                }
            }
        }
        return ret;
    }

    /**
     * Calls URLEncoder.encode, using UTF-8. Serves as a convenience for using
     * exception free methods thoughout our code.
     */
    public static String encodeUTF8(String unencoded) {
        String encoded = unencoded;
        if (unencoded != null) {
            try {
                encoded = URLEncoder.encode(unencoded, "UTF-8");
            }
            catch (UnsupportedEncodingException uee) {
                assert (false) : "UTF-8 should always be supported.";
            }
        }
        return encoded;
    }

    
    /**
     * Calls URLDecoder.decode, using UTF-8. Serves as a convenience for using
     * exception free methods thoughout our code.
     */
    public static String decodeUTF8(String encoded) {
        String unencoded = encoded;
        if (encoded != null) {
            try {
                unencoded = URLDecoder.decode(encoded, "UTF-8");
            }
            catch (UnsupportedEncodingException uee) {
                assert (false) : "UTF-8 should always be supported.";
            }
        }
        return unencoded;
    }
    
}
