/*
 * service receives the broker performing the lookup.
 */
package org.apache.plexus.service;

import org.apache.avalon.framework.service.ServiceException;

/**
 * Stand-in for the container's API: a component that looks up other components.
 */
public interface Serviceable
{
    void service( ServiceBroker serviceBroker )
        throws ServiceException;
}
