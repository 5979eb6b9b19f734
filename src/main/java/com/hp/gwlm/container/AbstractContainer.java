package com.hp.gwlm.container;

import com.hp.gwlm.common.BasicResource;
import com.hp.gwlm.common.ContainerDescriptor;
import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.common.PlatformException;
import com.hp.gwlm.common.PolicyDescriptor;
import com.hp.gwlm.common.Workload;
import com.hp.gwlm.events.EventDispatcher;
import com.hp.gwlm.events.GwlmEvent;
import com.hp.gwlm.util.Log;
import com.hp.gwlm.util.Utils;

import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;

/**
 *
 ** The purpose of the ContainerMgr is to decouple the Node class from the
 ** various container types (e.g. processor set, Capacity Resource Group,
 ** etc.).  It also provides a place to stash common container management
 ** functionality such as exception handling, reporting
 ** startup/shutdown messages, etc. 
 **
 */

abstract class AbstractContainer implements ContainerMgr {

  /** the container's descriptor */
  protected ContainerDescriptor descriptor;

  /** the sampling interval */
  protected long interval = 0;

  /** the container's utilization */
  protected BasicResource utilization = new BasicResource();

  /** the container's size */
  protected BasicResource size = new BasicResource();

  /** the workload */
  protected Workload wkld;

  /** 
   ** Return this container manager's sampling interval 
   **
   ** @return the time between container samples in milliseconds */
  final long getInterval() {
    return interval;
  }

  /**
   ** Returns the ContainerDescriptor for the container managed by this
   ** manager.
   **
   ** @return The container descriptor. */
  public synchronized ContainerDescriptor getLastContainerDescriptor() {
    return descriptor;
  }

  /**
   ** Return the container manager's granularity.
   **
   ** @return the granularity of the container */
  public final BasicResource getGranularity() {
    return descriptor.getGranularity();
  }

  /** 
   ** Return the size of this container 
   **
   ** @return the size of the container */
  public final BasicResource getSize() {
    return size;
  }

  /**
   ** Return this container's utilization 
   **
   ** @return the container's utilization */
  public final BasicResource getUtilization() {
    return utilization;
  }

  /** 
   ** Return the workload name or a default name if this container's workload
   ** has not been set.
   **
   ** @return The workload name or the default name, if the workload name is 
   *  not set. */
  public String getWkldName( String def ) {
    String result = def;
    if( wkld != null ) {
      String t = wkld.getName();
      if( t != null ) {
        result = t;
      }
    }  
    return result;
  }

  /**
   ** Sends an event 
   **
   ** @param eventName    the unique name of the event.
   ** @param edata        the event data (e.g. "sysLongDescription" which 
   **                     overrides the "sysLongDescription" list for this 
   **                     event. */
  protected void sendEvent( String eventName, String[] edata ) {
    try {
      // Event delivery is best effort. Any failure is logged at FINE and swallowed, so a container
      // operation never fails because an event could not be sent.
      new EventDispatcher().send( new GwlmEvent( eventName, edata ) );
    } catch( Exception e ) {
      Log.log( Level.FINE, e );
    }
  }

  /**
   ** Sends an event 
   **
   ** @param eventName        the unique name of the event.
   ** @param sysNimbusName    the event's title (e.g. "gWLM Events"). 
   **                         Overrides the "Labeltitle" tag in the Template 
   **                         file for this event. 
   ** @param sysLongDescription 
   **                         the long description of the event. Overrides
   **                         the "sysLongDescription" tag in the Template 
   **                         file for this event. */
  public void sendEvent( String eventName, String sysNimbusName,
                         String sysLongDescription ) {
    sendEvent( eventName, makeEdata( sysNimbusName, sysLongDescription ) );
  }

  /**
   ** Creates the event data (an XML document as a string array) for an
   ** event definition 
   **
   ** @param r the event's label title
   **
   ** @param sys the event's "sysNimbusName"
   **
   ** @param m the actual message text 
   **
   ** @return the event data (a string array) */
  protected String[] makeEdata( String r, String sys, String m ) {
    // The values are inserted without XML escaping, so text containing '<' or '&' reaches the
    // event as raw markup.
    String[] a = { "<?xml version=\"1.0\" encoding=\"utf-8\" ?>",
                   "<event>",
                   "<labelTitle>" + r + "</labelTitle>",
                   "<sysNimbusName>" + sys + "</sysNimbusName>",
                   "<sysLongDescription>" + m + "</sysLongDescription>",
                   "</event>" };
    return a;
  }

  /**
   ** Creates the event data (an XML document as a string array) for an
   ** event definition. Puts the host name into the "sysNimbusName" field.
   **
   ** @param r the event's label title
   **
   ** @param m the actual message text 
   **
   ** @return the event data (a string array) */
  protected String[] makeEdata( String r, String m ) {
    // This requires a descriptor to be set already, since the host name is read from it.
    return makeEdata( r, descriptor.getHostName(), m );
  }

  /**
   ** Returns this container's new size from the given Map.  return null if this
   ** container's new size is not in the given Map.
   **
   ** @param   Map map, the key of the Map is a container id and the value of
   ** the Map entry is the size of the container. 
   **
   **
   ** @return  the new size of this contaner or null. */
  protected BasicResource getMySize( Map map ) {
    BasicResource result = null;
    Iterator it = map.keySet().iterator();
    if(it.hasNext() ) {
      Object key0 = null;
      // Only the first key is inspected; every key in the map is assumed to share its type, so a
      // map that mixes Long and String keys is matched by the first key's type alone.
      key0=it.next();
      // the map is keyed either by numeric id or by unique id string
      Object id;
      // A Long key means the map is keyed by the numeric descriptor id, which is boxed so that
      // containsKey compares by value.
      if( key0!= null && key0 instanceof Long ) {
        id = new Long( descriptor.getID() );
      } else if(key0 instanceof String){
        id = descriptor.getUniqueIdString();
      }  else {
        // A null first key, or a key that is neither Long nor String, means the map cannot name
        // this container, so no size is returned.
        return null;
      }     
      // A missing id returns null rather than failing, so a map that resizes only other containers
      // leaves this one unchanged.
      if( map.containsKey( id ) ) {
        result = (BasicResource) map.get( id );
        assert result != null;
      }
    }
    return result;
  }

  /**
   ** Sets this container's new size from the given Map.
   **
   ** @param   Map map, the key of the Map is a container id and the value of
   ** the Map entry is the size of the container.
   **
   ** @return   true if the new size is set, otherwise return false.
   ** @throws   PlatformException to indicate failure. */
  protected boolean setSize( Map map )
    throws PlatformException {
    BasicResource s = getMySize( map );
    boolean result = false;
    // The size and the descriptor change only when the map names this container; otherwise both
    // stay as they were and false is returned.
    if( s != null ) {
      size = s;
      // The descriptor is rebuilt after the size is assigned, because it copies the current size
      // field.
      updateDescriptor();
      result = true;
    }
    return result;
  }

  /** 
   ** Increase this container's size.
   **
   ** @param   Map map, the key of the Map is a container id and the value of
   ** the Map entry is the size of the container.
   **
   ** @return  true if the new size is set, otherwise return false.
   ** @throws  PlatformException to indicate failure. */
  public synchronized boolean increaseSize( Map map )
    throws PlatformException {
    // The base class applies the new size the same way in both directions; subclasses override
    // this to drive a control.
    return setSize( map );
  }

  /** 
   ** Decrease this container's size 
   **
   ** @param   Map map, the key of the Map is a container id and the value of
   ** the Map entry is the size of the container.
   **
   ** @return  true if the new size is set, otherwise return false.
   ** @throws  PlatformException to indicate failure. */
  public synchronized boolean reduceSize( Map map )
    throws PlatformException {
    return setSize( map );
  }

  /** 
   ** Transfers an existing container to this manager.  Note: this will destroy
   ** the old container -- make sure you know what you are doing!
   **
   ** @param   id The id of the container to transfer.
   ** @param   nativeId The nativeId of the container.
   **
   ** @return  true if the container is transferred, otherwise return false.
   ** @throws  PlatformException to indicate failure. */
  public synchronized boolean adopt( long id, String nativeId )
    throws PlatformException {
    // The base class adopts nothing and always reports false.
    return false;
  }

  /**
   ** Returns whether the transferred/native container is the default.  If this 
   ** isn't called after adopt(), the result is undefined.
   **
   ** @return true if this container is the default, false otherwise. */
  public synchronized boolean isDefault() {
    return false;
  }

  /**
   ** Checks whether this container will be controlling the workload passed
   ** as operand.
   **
   ** @return true if it runs in the given workload. */
  public boolean runsIn( Workload workload ) {
    boolean retVal = false;

    // A null workload never matches, even when the argument is also null.
    if( wkld != null && wkld.equals( workload ) ) {
      retVal = true;
    }

    return retVal;
  }

  /** 
   ** Destruct this container 
   **
   ** This method is "synchronized" so that there is only one thread accessing
   ** a container's data at a time. */
  public synchronized void destruct() {
    Log.info( Utils.getMessageText( MessageKey.CONTAINER_SHUTDOWN, 
                                    new Object[] { descriptor.getName() } ) );
  }

  /** 
   ** Empty method for containers that can potentially run out of space 
   **
   ** @param p the policy that was clipped. */
  public void sendClippedEvent( PolicyDescriptor p ) {
  }

  /**
   ** Refresh this containers descriptor, updating its size and utilization
   **
   ** @param time the containers timestamp */
  protected synchronized void updateDescriptor( long time ) {
    // A new descriptor replaces the old one instead of mutating it, so a caller holding the
    // previous descriptor keeps a consistent snapshot. Name, minimum and maximum carry over; only
    // the size and the time stamp change.
    descriptor = new ContainerDescriptor( descriptor,
                                          descriptor.getName(), 
                                          descriptor.getMinimum(),
                                          descriptor.getMaximum(), 
                                          size, time );
  }

  /**
   ** Refresh the current descriptor and time stamp it as now */
  protected synchronized void updateDescriptor() {
    updateDescriptor( System.currentTimeMillis() );
  }
}
