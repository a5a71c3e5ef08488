/*
 * Replacement for the Restlet XStream extension's converter (org.restlet.ext.xstream), which Maven Central
 * does not serve for Restlet 2.5. Registered with the Restlet engine through
 * META-INF/services/org.restlet.engine.converter.ConverterHelper, so that a request entity is handed to an
 * annotated method whose parameter is an XstreamRepresentation; the callers then read objects from it.
 */
package org.restlet.ext.xstream;

import java.io.IOException;
import java.util.List;

import org.restlet.engine.converter.ConverterHelper;
import org.restlet.engine.resource.VariantInfo;
import org.restlet.representation.Representation;
import org.restlet.representation.Variant;
import org.restlet.resource.Resource;

public class XstreamConverter extends ConverterHelper {

    @Override
    public List<Class<?>> getObjectClasses(Variant source) {
        return null;
    }

    @Override
    public List<VariantInfo> getVariants(Class<?> source) {
        return null;
    }

    @Override
    public float score(Object source, Variant target, Resource resource) {
        return (source instanceof XstreamRepresentation) ? 1.0F : -1.0F;
    }

    @Override
    public <T> float score(Representation source, Class<T> target, Resource resource) {
        if (source instanceof XstreamRepresentation) {
            return 1.0F;
        }
        return (target != null && XstreamRepresentation.class.isAssignableFrom(target)) ? 1.0F : -1.0F;
    }

    @Override
    public <T> T toObject(Representation source, Class<T> target, Resource resource) throws IOException {
        XstreamRepresentation<?> xstreamSource = (source instanceof XstreamRepresentation)
                ? (XstreamRepresentation<?>) source : new XstreamRepresentation<Object>(source);
        if (target != null && XstreamRepresentation.class.isAssignableFrom(target)) {
            return target.cast(xstreamSource);
        }
        return xstreamSource.toObject(target);
    }

    @Override
    public Representation toRepresentation(Object source, Variant target, Resource resource) {
        return (source instanceof XstreamRepresentation) ? (Representation) source : null;
    }
}
