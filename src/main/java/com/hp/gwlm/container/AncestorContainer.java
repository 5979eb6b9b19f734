package com.hp.gwlm.container;

import com.hp.gwlm.common.BasicResource;
import com.hp.gwlm.common.ContainerDescriptor;
import com.hp.gwlm.common.GwlmCatMsg;
import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.common.PlatformException;
import com.hp.gwlm.controls.ContainerControlFactory;
import com.hp.gwlm.node.NodeException;
import com.hp.gwlm.util.Log;
import com.hp.gwlm.util.Utils;

import java.util.Map;
import java.util.logging.Level;

/**
 **
 ** This class is a wrapper class for top level containers
 **
 */

public class AncestorContainer extends AbstractContainer 
implements ContainerMgr {
  
  /** the control mechanism */
  private ContainerControl control = null;

  /** 
   ** Construct a top-level container.
   **
   ** @param d the descriptor of the container to create.
   **
   ** @throws NodeException */
  public AncestorContainer( ContainerDescriptor d ) 
    throws NodeException {

    // the factory takes an array; the descriptor is read back from it below
    ContainerDescriptor[] c = { d };
    try {
      // The factory may replace c[0] with a filled-in descriptor, which is why the array, not d,
      // is read below.
      control = ContainerControlFactory.make( c );
    } catch(Exception e) {
      NodeException ne;
      if( e instanceof GwlmCatMsg ) {
        ne = new NodeException( (GwlmCatMsg)e );
      } else { 
        ne = new NodeException( MessageKey.CONTAINER_STARTUP_FAILURE, 
                                new Object[] { d.getType(), d.getHostName() }, e );
      }
      Log.severe(ne.getLocalizedMessage());
      Log.log(Level.SEVERE, e);
      throw ne;
    }
    // The factory returning null counts as a startup failure, the same as the factory throwing.
    if ( control == null ) {
      NodeException ne = 
        new NodeException( MessageKey.CONTAINER_STARTUP_FAILURE, 
                           new Object[] { d.getType(), d.getHostName() } );
      Log.severe( ne.getLocalizedMessage() );
      throw ne;
    } 

    // The descriptor is cloned before it is flagged as an ancestor, so setAncestor does not modify
    // the object held in c.
    descriptor = (ContainerDescriptor)(c[0].clone());
    descriptor.setAncestor( true ); 

    Log.info( Utils.getMessageText( MessageKey.CONTAINER_STARTUP, 
                                    new Object[] { descriptor.getName() } ) );
  }

  /** 
   ** Increase this container size.
   **
   ** @param map a map containing the new size of this container. The key in 
   ** the map is a container ID and the value is the new share in the container.
   **
   ** @return true if the new size is set, otherwise return false.
   **
   ** @throws PlatformException to indicate failure. */
  public synchronized boolean increaseSize( Map map )
    throws PlatformException {
    boolean result = false;

    if( control != null ) {
      BasicResource size = getMySize(map);
      if( size != null ) {
        // The platform is asked for the resources first; the descriptor is then refreshed from
        // what the control reports, not from the requested size.
        control.acquireResources( size );   
        updateDescriptor();
        result = true;
      }   
    }
    return result;
  }

  /**
   ** Decrease this container resource 
   **
   ** @param map a map containing the new size of this container. The key in 
   ** the map is a container ID and the value is the new share in the container.
   **
   ** @return true if the new size is set, otherwise return false.
   **
   ** @throws PlatformException to indicate failure. */
  public synchronized boolean reduceSize( Map map )
    throws PlatformException {
    boolean result = false;

    if( control != null ) {
      BasicResource size = getMySize(map);
      if( size != null ) {
        control.releaseResources( size );
        updateDescriptor();
        result = true;
      }
    }
    return result;
  }

  /** 
   ** Destruct this container */
  public final synchronized void destruct() {
    try {
      if( control != null ) {
        control.destruct();
      }
    } catch( Exception e ) {
      Log.severe( Utils.getMessageText( MessageKey.CONTAINER_SHUTDOWN_FAILURE, 
                                        new Object[] { descriptor.getName() } ) );
      Log.log( Level.SEVERE, e );
    }
    // The control is cleared even when its destruct call failed, so later resize calls become
    // no-ops that return false.
    control = null;
    super.destruct();
  }
  
  /**
   ** Refresh the container's descriptor */
  protected synchronized void updateDescriptor() {
    // Once the container is destroyed, the descriptor is frozen at its last value.
    if( control == null ) return;
    
    try {
      // If getResourceInfo throws, size and the descriptor keep their previous values; the failure
      // is only logged.
      size = control.getResourceInfo().getSize();
      super.updateDescriptor();
    } catch( PlatformException e ) {
      Log.severe( "Failed to update " + descriptor
                  + ": " + e.toString() );
      Log.log( Level.SEVERE, e );
    }
  }  
  
}
