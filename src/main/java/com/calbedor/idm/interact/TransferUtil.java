/*
 * Reads a fixed number of bytes from a stream into a new array, looping because a single read may
 * return fewer bytes than asked.
 */
package com.calbedor.idm.interact;

import java.io.IOException;
import java.io.InputStream;

import org.apache.log4j.Logger;

public class TransferUtil {
    private static final Logger logger=Logger.getLogger(TransferUtil.class);

    /**
     * Returns null for a null stream or for a count of zero or less. Otherwise it returns an array
     * of exactly bytesToRead bytes. If 10 bytes are requested and only 4 arrive, the result is
     * still length 10 and the caller cannot tell how many bytes are real.
     */
    public static byte[] readBytes(InputStream in,int bytesToRead)throws IOException{
        byte[] result=null;
        if(in==null){
            logger.warn("in=null!");
            return result;
        }
        if(bytesToRead>0){
            if(logger.isDebugEnabled()){
                logger.debug("in="+in+", bytesToRead="+bytesToRead);
            }
            int bytesRead=0, actualRead;
            result=new byte[bytesToRead];
            // stops early at end of stream, leaving the rest of the buffer zeroed
            while(bytesRead<bytesToRead){
                if((actualRead=in.read(result,bytesRead,bytesToRead-bytesRead))==-1){
                    return result;
                }
                // Moving the offset by the count actually read keeps the next read from
                // overwriting earlier bytes.
                bytesRead+=actualRead;
            }
        }else{
            logger.warn("bytesToRead<0! it is "+bytesToRead);
        }
        return result;
    }

}
