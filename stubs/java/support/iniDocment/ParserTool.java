/*
 * Stand-in for the platform's support.iniDocment.ParserTool: walks the child elements of an XML
 * element.
 */
package support.iniDocment;

import org.jdom.Element;

public class ParserTool {
    public static int getSubElementCount(Element element) {
        return element.getChildren().size();
    }

    public static Element getElement(Element element, int index) {
        return (Element) element.getChildren().get(index);
    }
}
