/*
 * Binds, validates and writes one message type for the messenger. The order of calls matters:
 * configure reads the ids and class name, service stores the broker, and initialize looks up the
 * validator, reader and writer by those ids. The messenger then calls setClassLoader and
 * setValidationDocument. read loads the message class lazily through the supplied loader and
 * passes it with the Reader to the message reader; write and validate forward to the writer and
 * validator.
 */
package org.apache.plexus.messenger.processor;

import java.io.InputStream;
import java.io.Reader;
import java.io.Writer;

import org.apache.avalon.framework.activity.Initializable;
import org.apache.avalon.framework.configuration.Configurable;
import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.ConfigurationException;
import org.apache.avalon.framework.logger.AbstractLogEnabled;
import org.apache.avalon.framework.service.ServiceException;
import org.apache.plexus.messenger.databinding.MessageReader;
import org.apache.plexus.messenger.databinding.MessageWriter;
import org.apache.plexus.messenger.validator.ValidationException;
import org.apache.plexus.messenger.validator.Validator;
import org.apache.plexus.service.ServiceBroker;
import org.apache.plexus.service.Serviceable;

public class DefaultMessageProcessor
    extends AbstractLogEnabled
    implements MessageProcessor, 
                Serviceable,
                Configurable,
                Initializable
{    
    private String messageId;
    
    private String messageClassName;
    
    /**
     * Cached on the first read, so a class loader set after that has no effect on the class used.
     */
    private Class messageClass;
    
    private String messageValidatorId;
    
    private Validator validator;
        
    private String messageValidatorSchema;
    
    private String messageWriterId;
    
    private MessageWriter messageWriter;
    
    private String messageReaderId;
    
    private MessageReader messageReader;
    
    private ServiceBroker serviceBroker;
    
    private ClassLoader classLoader;
    
    public void setClassLoader( ClassLoader classLoader )
    {
        this.classLoader = classLoader;
    }
   
    ClassLoader getClassLoader()
    {
        return this.classLoader;
    }
   
    Class getMessageClass()
         throws Exception
     {
         if ( messageClass == null )
         {
             // Needs setClassLoader to have run first, because classLoader is null until then.
             messageClass = classLoader.loadClass( messageClassName );
         }
         
         return messageClass;
     }
        
    /**
     * Requires initialize first, since the validator is null until then.
     */
    public void setValidationDocument( InputStream validationDocument )
    {
        getValidator().setSchema( validationDocument );
    }
     
     public String getMessageId()
     {
         return messageId;
     }
     
     Validator getValidator()
     {
         return validator;
     }
        
     String getMessageClassName()
     {
         return messageClassName;
     }
     
     String getValidatorId()
     {
         return messageValidatorId;
     }
     
     String getMessageReaderId()
     {
         return messageReaderId;
     }
     
     String getMessageWriterId()
     {
         return messageWriterId;
     }
     
     String getValidationSchema()
     {
         return messageValidatorSchema;
     }
	
	public void configure( Configuration configuration )
		throws ConfigurationException
	{   
        messageId = configuration.getChild( "message-id" ).getValue();
        
        messageClassName = configuration.getChild( "message-class" ).getValue();
        
        messageValidatorId = configuration.getChild( "message-validator-id" ).getValue(); 
        
        // Only stored and returned by getValidationSchema; the schema the validator uses comes
        // from setValidationDocument.
        messageValidatorSchema = configuration.getChild( "message-validator-schema" ).getValue();
                
        messageReaderId = configuration.getChild( "message-reader-id" ).getValue();
        
        messageWriterId = configuration.getChild( "message-writer-id" ).getValue();
	}
	
	public void service( ServiceBroker serviceBroker )
		throws ServiceException
	{
		this.serviceBroker = serviceBroker;
	}
	
	public void initialize()
		throws Exception
	{
		// Each id comes from configure, which must run before this.
		validator = (Validator) serviceBroker.lookup( Validator.ROLE, messageValidatorId );
		
		messageReader = (MessageReader) serviceBroker.lookup( MessageReader.ROLE, messageReaderId );
		
		messageWriter = (MessageWriter) serviceBroker.lookup( MessageWriter.ROLE, messageWriterId );
	}
	
	public void validate( InputStream message )
		throws ValidationException, Exception
	{
		getValidator().validate( message );
	}
	
	public Object read( Reader reader )
		throws Exception
	{	   
		// The reader gets the message class and the loader that produced it, so it can resolve
		// related classes from the same MAR jars.
		return messageReader.read( getMessageClass(), getClassLoader(), reader );
	}
	
	public void write( Object message, Writer writer )
		throws Exception
	{
		messageWriter.write( message, writer );
	}
}
