/*
 * Computes MD5 digests as lowercase hex strings, either from a string's default-charset bytes or
 * by streaming a file's contents. Failures yield an empty string or null instead of an exception.
 */
package com.soltedex.dogblood.common.crypto;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5相关的操作
 */
public class Md5Util {
	
	public static String md5Hex(String src) {
		String md5Pass = "";
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] b = md.digest(src.getBytes());
			int i;
			StringBuilder tmp = new StringBuilder(40);
			for (int offset = 0; offset < b.length; offset++) {
				// Signed bytes become 0 to 255 and values below 16 get a leading zero, so -1 gives
				// ff and 10 gives 0a, keeping 32 characters.
				i = b[offset];
				if (i < 0) {
					i += 256;
				}
				if (i < 16) {
					tmp.append("0");
				}
				tmp.append(Integer.toHexString(i));
			}
			md5Pass = tmp.toString();

		} catch (Exception e) {
		}
		return md5Pass;
	}	
	
	
    public static String md5OfFile(File file){
        MessageDigest digest=null;
        String md5=null;
        try{
            digest=MessageDigest.getInstance("MD5");
        }catch (NoSuchAlgorithmException e){
            // Null is returned if MD5 is unavailable, the file can't be opened, or a read fails.
            return md5;
        }
        final InputStream inputStream;
        try {
            inputStream = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            return md5;
        }

        byte[] buffer = new byte[1024*8];
        int length;
        try {
            while((length=inputStream.read(buffer))>0){
                digest.update(buffer,0,length);
            }
            // The positive BigInteger drops leading zero bytes, so %32s plus replacing spaces with
            // zeros restores a fixed 32-character width.
            md5 = String.format("%32s",new BigInteger(1, digest.digest()).toString(16)).replace(' ','0');

        } catch (IOException e) {
        }finally {
            try {
                inputStream.close();
            } catch (IOException e) {
            }
        }
        return md5;
    }	
	
}
