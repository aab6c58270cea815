/*
 * Builds a tree of Java objects from XML text read from a class resource, a file or a string,
 * using reflection only. BindToJavaStr parses the text with the JDK DOM parser and passes the root
 * element to bind. bind creates an object for the element, applies its attributes through setters
 * and recurses into child elements, attaching each finished child through add. The built root is
 * then attached to the factory the same way, after its whole subtree is complete.
 */
package oracle.olap.app;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Binds an XML document to Java objects: element X becomes new pkg.X(), attribute a calls
 * setA(String), a child element Y calls parent.addY(child), and the root R goes to
 * factory.addR(root).
 */
public class JavaXMLBind2 {

    /**
     * The UTF-8 text of a resource found next to the given class.
     */
    public static String LoadDocument(Class<?> cls, String name) throws IOException {
        // A relative name is resolved against the package of cls; try-with-resources closes the
        // stream even when reading fails.
        try (InputStream in = cls.getResourceAsStream(name)) {
            if (in == null) {
                throw new FileNotFoundException(name);
            }
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Files are read as UTF-8, the encoding the program writes them in.
     */
    public static void BindToJava(String fileName, String packageName, Object factory) throws Exception {
        BindToJavaStr(Files.readString(Path.of(fileName)), packageName, factory);
    }

    public static void BindToJavaStr(String xml, String packageName, Object factory) throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new InputSource(new StringReader(xml))).getDocumentElement();
        add(factory, root.getTagName(), bind(root, packageName));
    }

    private static Object bind(Element element, String packageName) throws Exception {
        // The class is the package plus the tag name as written: package p with <Calc> gives
        // p.Calc, which needs a public no-argument constructor.
        Object object = Class.forName(packageName + "." + element.getTagName()).getConstructor().newInstance();
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            String name = attributes.item(i).getNodeName();
            // Only the first letter is raised: attribute ui calls setUi(String); a missing public
            // setter throws NoSuchMethodException.
            object.getClass().getMethod("set" + Character.toUpperCase(name.charAt(0)) + name.substring(1),
                                        String.class).invoke(object, attributes.item(i).getNodeValue());
        }
        // Text, comment and whitespace nodes are skipped; children are attached in document order.
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                add(object, child.getNodeName(), bind((Element) child, packageName));
            }
        }
        return object;
    }

    private static void add(Object target, String elementName, Object child) throws Exception {
        for (Method method : target.getClass().getMethods()) {
            // The first public add method whose one parameter accepts the child is used;
            // getMethods returns methods in no fixed order, so two matching overloads make the
            // choice unpredictable.
            if (method.getName().equals("add" + elementName) && method.getParameterCount() == 1
                && method.getParameterTypes()[0].isInstance(child)) {
                method.invoke(target, child);
                return;
            }
        }
        throw new NoSuchMethodException(target.getClass().getName() + ".add" + elementName);
    }
}
