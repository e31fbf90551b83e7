/*
 * Exposes a native login call whose library is loaded only on demand, so loadLibrary must succeed
 * before KDSapiUserLogin is invoked.
 */
package torrolia;

public class KDTorroLia
{
    
    public static boolean DEBUG=false;
    
    /** Load native libray kdsapimod.(so|dll);*/
    public static void loadLibrary() throws Exception 
    {
        // Prints the native search path so a failed load can be traced.
        System.out.println(System.getProperty("java.library.path"));
        try
        {System.loadLibrary("kdsapimod");
        }
        catch(UnsatisfiedLinkError e)
        {throw new Exception("Cannot load torrolia library:\n "+e.toString());}
    }
    
    public KDTorroLia()
    {
        super();
    }
    
    public static native byte[] KDSapiUserLogin(String dest, String user);
    
    
    public static void main (String args[])
    {
    }

}
