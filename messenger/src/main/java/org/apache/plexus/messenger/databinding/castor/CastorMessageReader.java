/*
 * Turns XML text into an object of the requested message class through Castor, loading classes
 * through the given class loader, and builds a fresh validating unmarshaller on every call.
 */
package org.apache.plexus.messenger.databinding.castor;

import java.io.Reader;

import org.apache.avalon.framework.logger.AbstractLogEnabled;
import org.apache.plexus.messenger.databinding.MessageReader;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Castor-backed MessageReader that unmarshals XML into an instance of the requested message class.
 */
public class CastorMessageReader
    extends AbstractLogEnabled
    implements MessageReader
{
    private Unmarshaller unmarshaller;
    
    public Object read( Class messageClass, ClassLoader classLoader, Reader reader )
        throws Exception
    {
        unmarshaller = new Unmarshaller( messageClass, classLoader );
        
        // With validation on, content that fails Castor's checks makes unmarshal throw instead of
        // returning an object.
        unmarshaller.setValidation( true );
        
        return unmarshaller.unmarshal( reader );
    }
}
