/*
 * Replacement for the Restlet XStream extension's representation (org.restlet.ext.xstream), which Maven
 * Central does not serve for Restlet 2.5. Written on XStream from the project's callers: an object written
 * as XML (or JSON for a JSON media type), or a received request entity kept so that its text can be read
 * more than once and turned into an object.
 */
package org.restlet.ext.xstream;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.HierarchicalStreamDriver;
import com.thoughtworks.xstream.io.json.JettisonMappedXmlDriver;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Map;
import java.util.UUID;

import org.restlet.data.CharacterSet;
import org.restlet.data.MediaType;
import org.restlet.representation.OutputRepresentation;
import org.restlet.representation.Representation;

public class XstreamRepresentation<T> extends OutputRepresentation {

    /** The object to write, or null for a received entity. */
    private final T object;

    /** The bytes of a received entity, or null for an object to write. */
    private final byte[] received;

    public XstreamRepresentation(MediaType mediaType, T object) {
        super(mediaType);
        this.object = object;
        this.received = null;
        setCharacterSet(CharacterSet.UTF_8);
    }

    public XstreamRepresentation(T object) {
        this(MediaType.APPLICATION_XML, object);
    }

    /** Keeps a received entity; its text can be read several times. */
    public XstreamRepresentation(Representation source) throws IOException {
        super(source.getMediaType());
        this.object = null;
        InputStream in = source.getStream();
        this.received = (in == null) ? new byte[0] : in.readAllBytes();
        setCharacterSet(source.getCharacterSet());
        setSize(received.length);
    }

    static boolean isJson(MediaType mediaType) {
        return MediaType.APPLICATION_JSON.isCompatible(mediaType);
    }

    /** An XStream for the given media type that knows the annotations of the given class. */
    static XStream createXstream(MediaType mediaType, Class<?> type) {
        HierarchicalStreamDriver driver = isJson(mediaType) ? new JettisonMappedXmlDriver() : new DomDriver("UTF-8");
        XStream xstream = new XStream(driver);
        xstream.addPermission(NoTypePermission.NONE);
        xstream.addPermission(NullPermission.NULL);
        xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
        xstream.allowTypes(new Class[] { String.class, UUID.class });
        xstream.allowTypeHierarchy(Collection.class);
        xstream.allowTypeHierarchy(Map.class);
        xstream.allowTypesByWildcard(new String[] { "com.dratetro.**" });
        if (type != null) {
            xstream.processAnnotations(type);
        }
        return xstream;
    }

    /** The received entity read as an object of the given class. */
    <V> V toObject(Class<V> type) {
        if (received == null) {
            return (type == null) ? (V) object : type.cast(object);
        }
        XStream xstream = createXstream(getMediaType(), type);
        if (type != null) {
            xstream.allowTypeHierarchy(type);
        }
        Object result = xstream.fromXML(new ByteArrayInputStream(received));
        return (type == null) ? (V) result : type.cast(result);
    }

    @Override
    public InputStream getStream() throws IOException {
        if (received != null) {
            return new ByteArrayInputStream(received);
        }
        return super.getStream();
    }

    @Override
    public String getText() throws IOException {
        if (received != null) {
            CharacterSet cs = getCharacterSet();
            return new String(received, (cs == null) ? StandardCharsets.UTF_8 : cs.toCharset());
        }
        return super.getText();
    }

    @Override
    public void write(OutputStream outputStream) throws IOException {
        if (received != null) {
            outputStream.write(received);
            return;
        }
        Writer writer = new OutputStreamWriter(outputStream, StandardCharsets.UTF_8);
        if (object != null) {
            createXstream(getMediaType(), object.getClass()).toXML(object, writer);
        }
        writer.flush();
    }
}
