/*
 * Loads message processors from MAR jar archives in a directory and routes each incoming XML
 * message to one of them, then hands the bound object to every registered end point. The container
 * calls contextualize, service and configure first, because initialize uses the resource manager,
 * broker and transporter ids they store. Initialize creates every collection, runs processMars,
 * and then looks up transporters. processMars fills two lookups: message set id to a map of root
 * element name to message id, and message id to processor. acceptMessageFromReceptor parses a
 * stream, follows those lookups from the root element name, and passes the processor's result to
 * each end point.
 */
package org.apache.plexus.messenger;

import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.avalon.framework.activity.Disposable;
import org.apache.avalon.framework.activity.Initializable;
import org.apache.avalon.framework.activity.Startable;
import org.apache.avalon.framework.configuration.Configurable;
import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.ConfigurationException;
import org.apache.avalon.framework.context.Context;
import org.apache.avalon.framework.context.ContextException;
import org.apache.avalon.framework.logger.AbstractLogEnabled;
import org.apache.avalon.framework.service.ServiceException;
import org.apache.avalon.framework.thread.ThreadSafe;
import org.apache.commons.lang.StringUtils;
import org.apache.plexus.classloader.ResourceManager;
import org.apache.plexus.configuration.PlexusConfigurationHelper;
import org.apache.plexus.context.Contextualizable;
import org.apache.plexus.context.PlexusContext;
import org.apache.plexus.messenger.endpoint.EndPoint;
import org.apache.plexus.messenger.processor.MessageProcessor;
import org.apache.plexus.messenger.transporter.Transporter;
import org.apache.plexus.service.ServiceBroker;
import org.apache.plexus.service.Serviceable;
import org.apache.tools.ant.DirectoryScanner;
import org.dom4j.Document;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

public class DefaultMessenger
    extends AbstractLogEnabled
    implements Contextualizable,
                Configurable,
                Initializable,
                Startable,
                Disposable,
                ThreadSafe,
                Serviceable,
                Messenger
{    
    /**
     * Scanned for MAR archives. It is set from configuration and created in initialize if it does
     * not exist.
     */
    private File marDirectory;

    /**
     * Maps each message id to its MessageProcessor, keyed by the processor's own getMessageId()
     * value.
     */
    private Map messageProcessors;

    private ResourceManager resourceManager;
    
    /**
     * Child resource manager named "mar". Every processed MAR jar is added to it, and its class
     * loader is handed to every processor, so message classes from all MARs resolve through one
     * loader.
     */
    private ResourceManager marResourceManager;
    
    private ServiceBroker serviceBroker;
    
    /**
     * Maps a message set id to a map from XML root element name to message id, for example
     * "papinet" to a map from "PurchaseOrder" to "purchase-order".
     */
    private Map rootElementMaps;
    
    /**
     * The transporter-id children of the configuration, kept until initialize looks each one up.
     */
    private Configuration[] transporterIds;
    
    /**
     * Keyed by the Configuration object from transporterIds, not by a string.
     */
    private Map transporters;
    
    /**
     * End points in the order they were added; each routed message is delivered to them in that
     * order.
     */
    private List endPoints;
    
    /**
     * configuration
     */
    public void setMarDirectory( File marDirectory )
    {
        this.marDirectory = marDirectory;
    }

    public File getMarDirectory()
    {
        return marDirectory;
    }

    public Map getMessageProcessors()
    {
        return messageProcessors;
    }
    
    public void contextualize( PlexusContext context )
        throws ContextException
    {
        // The PlexusContext is cast to the Avalon Context to read the resource manager. The "mar"
        // child created from it is needed by processMars, so this must run before initialize.
        resourceManager = (ResourceManager) ((Context) context).get( "plexus:resource-manager" );
        
        marResourceManager = resourceManager.createChild("mar");
        
        getLogger().debug( "resourceManager: " + resourceManager );
    }

    public void service( ServiceBroker serviceBroker )
        throws ServiceException
    {
        this.serviceBroker = serviceBroker;
    }

    // ----------------------------------------------------------------------
    // Lifecycle
    // ----------------------------------------------------------------------

    public void configure( Configuration configuration )
        throws ConfigurationException
    {
        // Relative paths resolve against the process working directory, as with any java.io.File.
        setMarDirectory( new File(configuration.getChild( "mar-directory" ).getValue()) );
    
        getLogger().info( "MAR Directory: " + getMarDirectory() );
        
        // Only stored here; the service broker is not available until service() and the lookups
        // happen in initialize.
        transporterIds = configuration.getChild("transporter-ids").getChildren("transporter-id");
    }

    public void initialize()
        throws Exception
    {
        // The collections are built here rather than at construction, so addEndPoint and
        // acceptMessageFromReceptor must not be called before initialize.
        messageProcessors = new HashMap();
        
        rootElementMaps = new HashMap();
        
        transporters = new HashMap();
        
        endPoints = new ArrayList();
        
        // Creates the directory so the scan in processMars has a base directory even on a first
        // run with no MARs.
        if ( !getMarDirectory().exists() )
        {
            getMarDirectory().mkdirs();
        }
        
        // MARs are processed before transporters are looked up; both need the broker passed to
        // service().
        processMars();
        
        for ( int i = 0; i < transporterIds.length; i++ )
        {
            // The Configuration element itself is passed as the lookup id and also used as the map
            // key below.
            Transporter transporter = (Transporter) serviceBroker.lookup( Transporter.ROLE, transporterIds[i] );    
            
            transporters.put(transporterIds[i], transporter);            
        }
    }

    /**
     * The start, stop and dispose lifecycle methods do no work.
     */
    public void start()
        throws Exception
    {
    }

    public void stop()
        throws Exception
    {
    }

    public void dispose()
    {
    }

    public void acceptMessageFromEndPoint( Object message )
    {
    }

    /**
     * Parses the stream, closes it even when parsing fails, and delivers a bound message only when
     * both the root element and its processor are registered; otherwise the message is only
     * logged.
     */
    public void acceptMessageFromReceptor( InputStream messageStream )
    
        throws Exception
    {
        SAXReader reader = new SAXReader();

        // Incoming messages must not resolve external entities
        reader.setFeature( "http://xml.org/sax/features/external-general-entities", false );

        reader.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );

        Document messageDocument = null;

        try
        {
            
            messageDocument = reader.read(messageStream);
        }
        finally
        {
            if ( messageStream != null )
            {
                messageStream.close();
            }
        }

        // The message set id is fixed for now

        String messageSetId = "papinet";
      
        // dom4j's getName gives the local name without a namespace prefix; it must equal a
        // message-root-element value from a processor configuration.
        String rootElement = messageDocument.getRootElement().getName();
    
        // Only maps registered under the fixed set id are reachable; MARs with any other
        // message-set-id never receive messages here.
        Map rootElementMap = (Map) rootElementMaps.get( messageSetId );

        getLogger().info( "rootElement: " + rootElement );
        
        getLogger().info( "rootElementMap: " + rootElementMap );
        
        // An unknown set id, an unmapped root element (a null id) or an unregistered processor
        // each ends the method without an error.
        if ( rootElementMap != null )
        {
            String messageProcessorId = (String) rootElementMap.get( rootElement );
    
            getLogger().info( "messageStream processor for messageStream is " + messageProcessorId );
    
            MessageProcessor processor = (MessageProcessor) getMessageProcessors().get( messageProcessorId );
    
            if ( processor != null )
            {
                // The document is written back to a string because the stream is already consumed
                // and closed, and the processor reads from a Reader.
                StringWriter out = new StringWriter();
    
                XMLWriter writer = new XMLWriter( out );
    
                writer.write(messageDocument);
    
                writer.flush();
    
                // The processor binds the XML to its message class, loaded through the class
                // loader set in processMars.
                Object message = processor.read( new StringReader(out.toString()) );
                
                getLogger().info("Sending message to endpoints: " + message);
                
                // Every end point receives the same object; an exception from one stops delivery
                // to the later ones and propagates to the caller.
                Iterator i = endPoints.iterator();
                
                while (i.hasNext())
                {
                    EndPoint endPoint = (EndPoint) i.next();
                    
                    endPoint.receiveMessage(message);
                }
            }
        }
    }

    // ----------------------------------------------------------------------
    // MAR processing
    // ----------------------------------------------------------------------

    public void processMars()
        throws Exception
    {
        // Ant pattern "*.jar" matches only jars directly in marDirectory, not in subdirectories.
        File[] mars = getFiles(marDirectory,"*.jar");
                
        for ( int i = 0; i < mars.length; i++ )
        {
            getLogger().info( "Processing " + mars[i] );
         
            // A fresh "tmp" child per MAR holds only that jar, so the descriptors below are read
            // from it alone.
            ResourceManager rm = marResourceManager.createChild("tmp");
            
            rm.addJarResource( mars[i] );
            
            // Each MAR must contain mar-configuration/configuration.xml.
            Configuration marConfiguration = PlexusConfigurationHelper.buildFromStream( rm.getClassLoader().getResourceAsStream( "mar-configuration/configuration.xml" ) );
                                                        
            String messageSetId = marConfiguration.getChild( "message-set-id" ).getValue();
            
            // Built per MAR. A later MAR with the same message-set-id replaces an earlier one's
            // whole map in rootElementMaps, and a MAR with no message configurations never stores
            // its map.
            Map rootElementMap = new HashMap();
            
            Configuration[] messageConfigurations = marConfiguration.getChild( "message-configurations" ).getChildren( "message-configuration" );
            
            for ( int j = 0; j < messageConfigurations.length; j++ )
            {                
                // ----------------------------------------------------------------------
                // Load the Configuration for the MessageProcessor
                // ----------------------------------------------------------------------
                
                String processorConfigurationLocation = messageConfigurations[j].getChild( "processor-configuration" ).getValue();
                
                String validationDocumentLocation = messageConfigurations[j].getChild( "validation-document" ).getValue();
                
                                
                // The processor configuration path is resolved inside the current jar.
                Configuration processorConfiguration = PlexusConfigurationHelper.buildFromStream( rm.getClassLoader().getResourceAsStream( processorConfigurationLocation ) );
                
                // ----------------------------------------------------------------------
                // Set up root element to message type mapping
                // ----------------------------------------------------------------------
                
                String messageId = processorConfiguration.getChild( "message-id" ).getValue();
                
                getLogger().info("Processing message type: " + messageId);
                 
                String messageRootElement = processorConfiguration.getChild( "message-root-element" ).getValue();
                
                // If two configurations in one MAR share a root element, the later message id
                // wins.
                rootElementMap.put( messageRootElement, messageId );

                getLogger().info("Creating entry for: [ " + messageRootElement + ", " + messageId + " ]");
                
                // The broker is given the processor configuration as the lookup id.
                MessageProcessor messageProcessor = (MessageProcessor) serviceBroker.lookup( MessageProcessor.ROLE, processorConfiguration );
                
                // The shared "mar" loader is used, not the per-jar one, so classes are resolved
                // through the jars added to it.
                messageProcessor.setClassLoader( marResourceManager.getClassLoader() );
                
                // The validation document is read from the current jar and passed to the
                // processor's validator.
                messageProcessor.setValidationDocument( rm.getClassLoader().getResourceAsStream(validationDocumentLocation) );
                
                // A processor with a message id already registered by an earlier MAR replaces it.
                messageProcessors.put( messageProcessor.getMessageId(), messageProcessor );
                
                // ----------------------------------------------------------------------
                // Add the message jar files to the class loader
                // ----------------------------------------------------------------------
                
                marResourceManager.addJarResource( mars[i] );                            
                
                // The same map object is stored again on every iteration; entries added later in
                // the loop are visible through it.
                rootElementMaps.put( messageSetId, rootElementMap );                                                
            }                                    
        }       
    }
    
    /**
     * endPoints exists only after initialize, so end points must be added after it.
     */
    public void addEndPoint( EndPoint endPoint )
    
    {
        endPoints.add( endPoint );
    }
    
    
    /**
     * Splits includes on commas into Ant patterns, so "*.jar,*.zip" gives two patterns, and
     * returns the matches as Files under directory.
     */
    protected File[] getFiles( File directory, String includes )
    {        
        String[] includePatterns = null;

        if ( includes != null )
        {
            includePatterns = StringUtils.split( includes, "," );
        }

        DirectoryScanner directoryScanner = new DirectoryScanner();

        directoryScanner.setBasedir( directory );

        directoryScanner.setIncludes( includePatterns );

        directoryScanner.scan();

        String[] fileNames = directoryScanner.getIncludedFiles();

        File[] files = new File[ fileNames.length ];

        for ( int i = 0; i < fileNames.length; i++ )
        {
            // The scanner reports names relative to the base directory, so each one is joined back
            // onto it.
            files[ i ] = new File( directory, fileNames[ i ] );
        }

        return files;
    }
}
