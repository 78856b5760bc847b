package com.garbevan.guesswordfr;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Utils {

	/**
	 * Copies in 1 KB chunks until end of stream. A read or write error reaches the caller. Neither
	 * stream is closed here; the caller owns both.
	 */
	public static void CopyStream(InputStream is, OutputStream os) throws IOException {
	        final int buffer_size=1024;
	        byte[] bytes=new byte[buffer_size];

	        for (;;){
	          int count=is.read(bytes, 0, buffer_size);

	          if(count==-1) {
				  break;
			  }
	          os.write(bytes, 0, count);
	          
	        }
	}
}
