/*
 * Builds the parameter string used for request signing and hashes strings with MD5.
 * buildSignString sorts the keys of a JSON object and joins them as key=value pairs with "&";
 * signWithKey appends "&key=" and a key to such a string and returns its MD5 as 32 lowercase hex
 * characters. Both hash methods use the platform default charset and return null on failure. main
 * prints the parameter string for a sample object.
 */
package com.velritec.fgsdk.utils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUtils {

    public static String buildSignString(JSONObject paramObj) {
        String str = null;
        // A null or empty object gives null.
        if (paramObj != null && paramObj.length() > 0) {
            Iterator<String> iter = paramObj.keys();
            int i = 0;
            Object[] keys = new Object[paramObj.length()];
            while (iter.hasNext()) {
                keys[i++] = iter.next();
            }
            // Natural String order, which is case-sensitive, so uppercase keys sort before
            // lowercase ones. For the object in main the result is
            // "abc=abc&channel=3&sdkappid=YOUR_SDK_APP_ID&username=demo_user".
            Arrays.sort(keys);
            try {
                // getString turns non-string values into text, e.g. the number 3 becomes "3".
                str = keys[0] + "=" + paramObj.getString((String) keys[0]);
                for (i = 1; i < keys.length; i++) {
                    str += "&";
                    str += keys[i] + "=" + paramObj.getString((String) keys[i]);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return str;
    }

    public static String md5(String decrypt) {
        String encrypt = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(decrypt.getBytes());
            // Signum 1 keeps the number non-negative, and %032x left-pads with zeros, so a digest
            // starting with byte 0x0a still gives "0a..." and always 32 characters.
            encrypt = String.format("%032x", new BigInteger(1, md.digest()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encrypt;


    }

    public static String md5Hex(String s) {
        char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8',
                '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        try {
            byte[] btInput = s.getBytes();
            // 获得MD5摘要算法的 MessageDigest 对象
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            // 使用指定的字节更新摘要
            mdInst.update(btInput);
            // 获得密文
            byte[] md = mdInst.digest();
            // 把密文转换成十六进制的字符串形式
            int j = md.length;
            char str[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                // A byte is sign-extended to int, so masking after the shift keeps just the high
                // nibble: byte 0xFF gives 0xFFFFFFFF >>> 4 = 0x0FFFFFFF, and & 0xf gives 15, which
                // is 'f'.
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(str);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static String signWithKey(String paramStr, String key) {
        // For example, "a=1" and key K hash the text "a=1&key=K".
        return md5Hex(paramStr + "&key=" + key);
    }


    public static void main(String[] args) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("sdkappid", "YOUR_SDK_APP_ID");
            obj.put("channel", "3");
            obj.put("username", "demo_user");
            obj.put("abc", "abc");
            String str = buildSignString(obj);
            System.out.println("str : " + str);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        String password = "password";
        md5(password);
        md5Hex(password + 22);
    }

}
