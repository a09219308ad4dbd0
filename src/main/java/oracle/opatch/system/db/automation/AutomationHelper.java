/*
 * Turns automation XML into an Automation object graph. The File and InputStream overloads of
 * readAutomation read the whole input into a String and pass it to the String overload. That
 * overload can validate the text against the bundled XSD, then unmarshals it with JAXB through a
 * StAX reader that has external entities switched off. One eagerly built instance holds the
 * compiled Schema and JAXBContext that every call shares, while each call makes its own Validator
 * and Unmarshaller.
 */
package oracle.opatch.system.db.automation;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import oracle.opatch.system.db.automation.jaxb.ActionType;
import oracle.opatch.system.db.automation.jaxb.Automation;
import oracle.opatch.system.db.automation.jaxb.PatchingPhase;

import org.xml.sax.SAXException;

public class AutomationHelper {
  /**
   * Built when the class initialises, so if the constructor throws AutomationXMLException here,
   * the first use of the class fails with ExceptionInInitializerError.
   */
  private static final AutomationHelper thisObj = new AutomationHelper();

  private final Schema schema;
  private final JAXBContext jbc;

  private AutomationHelper() {
    SchemaFactory sf = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);

    try {
      // The XSD is loaded from the classpath, and a schema that cannot be parsed becomes an
      // unchecked AutomationXMLException rather than a checked error.
      schema = sf.newSchema(getClass().getResource("/oracle/opatch/system/automation/xsd/automation.xsd"));
    } catch(SAXException ex) {
      throw new AutomationXMLException("Automation Schema is not valid", ex);
    }

    try {
      // The context path names this package's jaxb subpackage, where the generated classes and
      // their ObjectFactory live.
      jbc = JAXBContext.newInstance("oracle.opatch.system.db.automation.jaxb", this.getClass().getClassLoader());
    } catch (JAXBException ex) {
      throw new AutomationXMLException("Failed to get JAXB context", ex);
    }
  }

  public static AutomationHelper getInstance() {
    return thisObj;
  }

  public Automation readAutomation(final File xmlFile, final boolean validate) throws AutomationXMLValidationException {
    try {
      return readAutomation(getFileContent(xmlFile), validate);

    } catch (IOException e) {
      // The IOException is wrapped with a null message, so callers see only the cause's text.
      throw new AutomationXMLValidationException(null, e);
    }
  }

  public Automation readAutomation(final InputStream stream, final boolean validate) throws AutomationXMLValidationException {
    try {
      return readAutomation(getContent(stream), validate);
    } catch (IOException e) {
      throw new AutomationXMLValidationException(null, e);
    }
  }

  public Automation readAutomation(final String content, final boolean validate) throws AutomationXMLValidationException {
    if (validate) {
      // Each call gets a fresh Validator: the Schema is shared, but a Validator keeps state while
      // it validates.
      Validator v = schema.newValidator();

      try {
        // do not resolve external DTDs or entities referenced by the document
        v.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "");
        // Validation runs over the same String that is unmarshalled below, so a failing check
        // stops the read before any object is built.
        v.validate(new StreamSource(new StringReader(content)));
      } catch(SAXException ex) {
        throw new AutomationXMLValidationException("Error validating automation", ex);
      } catch (IOException ex) {
        throw new AutomationXMLValidationException("Error reading automation", ex);
      }
    }

    Unmarshaller unmarshal = null;

    try {
      unmarshal = jbc.createUnmarshaller();
    } catch (JAXBException ex) {
      throw new AutomationXMLException("Error creating unmarshaller", ex);
    }

    Object obj;
    try {
      XMLInputFactory xif = XMLInputFactory.newInstance();
      xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
      XMLStreamReader reader = xif.createXMLStreamReader(new StringReader(content));
      // Passing Automation.class makes JAXB bind the root element to that type whatever its name,
      // and the result comes back wrapped in a JAXBElement.
      JAXBElement root = unmarshal.unmarshal(reader, Automation.class);
      obj = root.getValue();
    } catch (JAXBException | XMLStreamException ex) {
      throw new AutomationXMLValidationException("Error unmarshalling automation", ex);
    }

    if (!(obj instanceof Automation)) {
      throw new AutomationXMLException("Error: The file does not contain valid Automation XML!", null);
    }

    return (Automation) obj;
  }

  private String getFileContent(final File file) throws IOException {
    assert (file != null);
    assert (file.isFile());

    StringBuilder sb = new StringBuilder();

    // Lines are joined again with a newline after each one, so CRLF endings become LF and a
    // non-empty file always ends in a newline, while an empty file gives an empty string.
    // FileReader decodes with the platform default charset.
    BufferedReader br = new BufferedReader(new FileReader(file));
    String line = null;

    while ((line = br.readLine()) != null) {
      sb.append(line + "\n");
    }
    br.close();

    return sb.toString();
  }

  private String getContent(final InputStream is) throws IOException {
    assert (is != null);

    StringBuilder sb = new StringBuilder();

    // Rebuilds the text line by line in the same way as getFileContent, and closing the reader
    // also closes the caller's stream.
    BufferedReader br = new BufferedReader(new InputStreamReader(is));
    String line = null;

    while ((line = br.readLine()) != null) {
      sb.append(line + "\n");
    }

    br.close();

    return sb.toString();
  }

  public static List<ActionType> getActionOrContextList(PatchingPhase p) {
    return getActions(p);
  }

  public static List<ActionType> getActions(PatchingPhase p) {
    if (p == null) {
      // A null phase yields a new empty list rather than null, so callers can iterate without a
      // check.
      return new ArrayList<ActionType>();
    }

    List<JAXBElement<? extends ActionType>> jaxbElements = p.getAction();
    List<ActionType> result = new ArrayList<ActionType>();

    for (JAXBElement<? extends ActionType> jaxbElement: jaxbElements) {
      // Each JAXBElement is unwrapped to its value into a new list, so adding to or removing from
      // the result leaves the phase's own action list unchanged.
      result.add(jaxbElement.getValue());
    }

    return result;
  }
}
