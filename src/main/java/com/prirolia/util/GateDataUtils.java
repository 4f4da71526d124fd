/*
 * Builds byte frames for gate commands from a 4-byte sn, an IMEI string and, for two of the
 * methods, a password. Each frame starts with a distinct command byte, written through the shared
 * static head array.
 */
package com.prirolia.util;

public class GateDataUtils {

    public static byte[] head = new byte[1];

    public static byte[] oneShotOpenGate(byte[] sn,String imei){

        // The IMEI is normalised to 15 characters: null or empty becomes fifteen '0's, and a short
        // one is right-padded, so "12345" becomes "123450000000000". Longer input is only cut when
        // copied.
        if(imei==null||"".equals(imei)) {
            imei = "000000000000000";
        }else{
            if(imei.length()<15){
                int len = imei.length();
               for (int i = 0 ; i < 15 - len ; i++){
                   imei = imei+0;
               }
            }
        }
        byte[] imeiBytes = imei.getBytes();

        byte[] data = new byte[20];

        head[0] = (byte) 160;

        System.arraycopy(head,0,data,0,1);
        // sn needs at least 4 bytes and imeiBytes at least 15, or arraycopy throws.
        System.arraycopy(sn,0,data,1,4);
        System.arraycopy(imeiBytes,0,data,5,15);

        return data;
    }

    public static byte[] remotePasOpenGate(byte[] sn,String pas,String imei){

        if(imei==null||"".equals(imei)) {
            imei = "000000000000000";
        }else{
            if(imei.length()<15){
                int len = imei.length();
                for (int i = 0 ; i < 15 - len ; i++){
                    imei = imei+0;
                }
            }
        }
        byte[] imeiBytes = imei.getBytes();

        byte[] pasword = pas.getBytes();

        head[0] = (byte) 161;

        // Layout is command byte, sn at 1-4, IMEI at 5-19, password length at 20 and password from
        // 21, so a 4-byte password gives 25 bytes.
        byte[] data = new byte[pasword.length+21];
        System.arraycopy(head,0,data,0,1);
        System.arraycopy(sn,0,data,1,4);
        System.arraycopy(imeiBytes,0,data,5,15);
        // The length is stored in one byte, so only its low 8 bits survive.
        data[0+20] = (byte) pasword.length;
        System.arraycopy(pasword,0,data,20+1,pasword.length);

        return data;
    }

    public static byte[] setChangePas(byte[] sn,String pas,String imei){

        if(imei==null||"".equals(imei)) {
            imei = "000000000000000";
        }else{
            if(imei.length()<15){
                int len = imei.length();
                for (int i = 0 ; i < 15 - len ; i++){
                    imei = imei+0;
                }
            }
        }
        byte[] imeiBytes = imei.getBytes();

        byte[] pasword = pas.getBytes();

        head[0] = (byte) 162;

        byte[] data = new byte[pasword.length+21];
        System.arraycopy(head,0,data,0,1);
        System.arraycopy(sn,0,data,1,4);
        System.arraycopy(imeiBytes,0,data,5,15);
        data[0+20] = (byte) pasword.length;
        System.arraycopy(pasword,0,data,20+1,pasword.length);


        return data;
    }

    public static byte[] canOpenGate(byte cmd,byte[] sn){

        // Fixed 6-byte frame: command byte, the first four sn bytes, then cmd.
        byte[] data = new byte[]{(byte) 163,sn[0],sn[1],sn[2],sn[3],cmd};

        return data;
    }
}
