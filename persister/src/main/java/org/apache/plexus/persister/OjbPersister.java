/*
 * Wraps an OJB persistence broker as an Avalon lifecycle component. configure stores the
 * properties and repository locations from two child elements. initialize checks both, points OJB
 * at the properties file through a system property and creates the broker from the repository
 * location. dispose closes that broker. configure must run before initialize, and the broker is
 * exposed through a getter.
 */
package org.apache.plexus.persister;

import org.apache.avalon.framework.activity.Disposable;
import org.apache.avalon.framework.activity.Initializable;
import org.apache.avalon.framework.activity.Startable;
import org.apache.avalon.framework.configuration.Configurable;
import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.ConfigurationException;
import org.apache.avalon.framework.logger.Logger;
import org.apache.ojb.broker.PersistenceBroker;
import org.apache.ojb.broker.PersistenceBrokerFactory;

public class OjbPersister
    implements Configurable,
               Initializable,
               Startable,
               Disposable,
               Persister
{
    private Logger log;
    
    private PersistenceBroker persistenceBroker = null;
    
    /**
     * Copied into the JVM-wide OJB.properties system property during initialize.
     */
    private String propLocation;
    
    /**
     * Passed to the broker factory in initialize to build the broker.
     */
    private String repositoryLocation;
    
    public OjbPersister()
    {
    }

    public void configure( Configuration conf )
    throws ConfigurationException
    {
        // initialize relies on these two fields, so configure has to run first.
        this.propLocation = conf.getChild( "properties" ).getValue();
        this.repositoryLocation = conf.getChild( "repository" ).getValue();
    }

    public void initialize()
    throws java.lang.Exception
    {
        // Both checks run before the system property is set, so a missing location fails without
        // touching JVM-wide state.
        if ( this.propLocation == null )
        {
            throw new Exception(
                                 "The property ojb.properties.location was not " +
                                 "found in the properties file" );
        }

        if ( this.repositoryLocation == null )
        {
            throw new Exception(
                                 "The property ojb.repository.location was not " +
                                 "found in the properties file" );
        }

        // OJB reads the location of its properties file from this system property
        System.setProperty( "OJB.properties", this.propLocation );
        this.persistenceBroker = PersistenceBrokerFactory.createPersistenceBroker(
                                                                                   this.repositoryLocation,
                                                                                   "",
                                                                                   "" );
    }

    /**
     * start and stop do nothing; the broker lives from initialize until dispose.
     */
    public void start()
    throws java.lang.Exception
    {
    }

    public void stop()
    throws java.lang.Exception
    {
    }

    public void dispose()
    {
        // The broker stays null when initialize never ran or threw, so this check keeps dispose
        // from failing.
        if ( this.persistenceBroker != null )
        {
            this.persistenceBroker.close();
        }
    }

    /**
     * Returns null until initialize has completed; dispose closes the broker.
     */
    public PersistenceBroker getPersistenceBroker()
    {
        return this.persistenceBroker;
    }
}
