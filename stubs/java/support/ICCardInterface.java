/*
 * Stand-in for the platform's IC card reader (support.ICCardInterface), a device: a card is
 * required when the setting ems.iccard.file names the file that ICReadThread reads a card from.
 */
package support;

public class ICCardInterface {
    public static boolean isNeedICCard() {
        return System.getProperty("ems.iccard.file") != null;
    }
}
