/*
 * Thread that copies an input stream to standard output in chunks of up to 1024 bytes until end of
 * stream, then closes the stream. Each chunk is decoded with the platform default charset and
 * printed as it is read. A read error ends the copy without any report.
 */
package login;

import java.io.IOException;
import java.io.InputStream;

class OutputReader extends Thread {
    private InputStream is = null;
    private byte[] buffer = new byte[1024];
  public OutputReader(InputStream input) {
    is = input;
  }
    public void run() {
        try {
            int len = 0;
            while ( (len = is.read(buffer)) != -1) {
                String out = new String(buffer, 0, len);
                System.out.print(out);
                outputCheck(out, is);
            }
        }
        catch (IOException ex) {
        }
        finally {
            if(is != null) {
                try {
                    is.close();
                }
                catch (IOException ex1) {
                }
            }
        }
    }
    private void outputCheck(String out, InputStream input){
        if(out.indexOf("java.lang.OutOfMemoryError") > -1
           || out.indexOf("java.lang") > -1
           || out.indexOf("Exception") > -1){
        }
    }
}
