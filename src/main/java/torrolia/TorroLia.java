/*
 * Loads its native library when the class initializes and exposes a string-returning login call,
 * which main calls once.
 */
package torrolia;

public class TorroLia
{
    
    public static boolean DEBUG=false;
    
    static{
        try {
          // A load failure is only logged, so a later SapiUserLogin call throws
          // UnsatisfiedLinkError.
          System.loadLibrary("torrolia");
        } catch (UnsatisfiedLinkError e) {
          System.err.println("Cannot load torrolia library:\n "+e.toString());
        }
    }
    
    public TorroLia()
    {
        super();
    }

    public static native String SapiUserLogin(String dest, String user);
    
    
    public static void main (String args[])
    {
        System.out.println("Run...............");
        TorroLia.SapiUserLogin("KEY1", "111111");
        
    }
}
