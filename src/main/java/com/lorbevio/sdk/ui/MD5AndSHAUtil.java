/*
 * Hashing helpers that turn a string into a digest with MessageDigest and render the digest bytes
 * as lowercase hex, two characters per byte; main prints the SHA-1 hex of a sample parameter
 * string.
 */
package com.lorbevio.sdk.ui;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5AndSHAUtil {

    /**
     * The algorithm name goes straight to MessageDigest.getInstance, so an unknown name throws
     * NoSuchAlgorithmException; the string is encoded with the platform default charset, unlike
     * getMD5, which uses UTF-8.
     */
    public static byte[] eccrypt(String info, String algorithm) throws NoSuchAlgorithmException {
        MessageDigest sha = MessageDigest.getInstance(algorithm);
        sha.update(info.getBytes());
        byte[] mdbyte = sha.digest();
        return mdbyte;
    }

    /**
     * Returns 32 lowercase hex characters for the UTF-8 bytes of key, and "" if MD5 or UTF-8 is
     * unavailable; a null key throws NullPointerException.
     */
    public static String getMD5(String key) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(key.getBytes("UTF-8"));
            byte[] messageDigest = md.digest();
            StringBuffer md5StrBuff = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // Bytes below 0x10 get a leading "0", e.g. 0x0A becomes "0a" rather than "a",
                // which keeps the length at 32.
                if (Integer.toHexString(0xFF & messageDigest[i]).length() == 1)
                    md5StrBuff.append("0").append(Integer.toHexString(0xFF & messageDigest[i]));
                else
                    md5StrBuff.append(Integer.toHexString(0xFF & messageDigest[i]));
            }
            return md5StrBuff.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    public static String hexString(byte[] b) {
        StringBuffer sbuffer = new StringBuffer();
        for (int i = 0; i < b.length; i++) {
            // Masking with 0xFF maps negative bytes to 0..255, e.g. byte -1 becomes 255 and prints
            // as "ff".
            int v = b[i] & 0xFF;
            if (v < 16) { // 当值小于16时，转换为16进制时只有一位，而我们需要两位，所以补一个0
                sbuffer.append("0");
            }
            sbuffer.append(Integer.toHexString(v));
        }
        return sbuffer.toString();
    }

    public static void main(String[] args) {
        try {
            String aStr = "cpOrderId=9384acb8-d74a-4ca1-ac9a-8f05cdd8&game_account=POPC0000000000000000&game_id=23&pay_id=9&productId=com.finalclash.lorbevio.mygame.06&roleId=409448&time=1486982430111YOUR_APP_KEY";
            // SHA1 gives 20 bytes, so s is 40 hex characters.
            String s = hexString(eccrypt(aStr, "SHA1"));
            System.out.println("===s:" + s);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

    }

}
