/*
 * Marshals a message object as XML to the given writer through Castor's static Marshaller, which
 * introspects the object's class.
 */
package org.apache.plexus.messenger.databinding.castor;

import java.io.Writer;

import org.apache.avalon.framework.logger.AbstractLogEnabled;
import org.apache.plexus.messenger.databinding.MessageWriter;
import org.exolab.castor.xml.Marshaller;

public class CastorMessageWriter
    extends AbstractLogEnabled
    implements MessageWriter
{
    public void write( Object message, Writer writer )
        throws Exception
    {   
        Marshaller.marshal( message, writer );
    }
}
