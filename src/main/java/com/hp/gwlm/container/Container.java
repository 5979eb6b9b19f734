package com.hp.gwlm.container;

import com.hp.gwlm.common.BasicResource;
import com.hp.gwlm.common.ContainerDescriptor;
import com.hp.gwlm.common.ContainerStoppedPlatformException;
import com.hp.gwlm.common.GwlmCatMsg;
import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.common.PlatformException;
import com.hp.gwlm.common.PolicyDescriptor;
import com.hp.gwlm.common.Workload;
import com.hp.gwlm.controller.Controller;
import com.hp.gwlm.controller.ControllerFactory;
import com.hp.gwlm.controls.ContainerControlFactory;
import com.hp.gwlm.node.NodeException;
import com.hp.gwlm.util.Log;
import com.hp.gwlm.util.StopableThread;
import com.hp.gwlm.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;

/**
 **
 ** The purpose of the ContainerMgr is to decouple the Node class from the
 ** various container types (e.g. processor set, Capacity Resource Group,
 ** etc.).  It also provides a place to stash common container management
 ** functionality such as exception handling, reporting
 ** startup/shutdown messages, etc. 
 **
 */

public class Container extends AbstractContainer 
implements ContainerMgr {
  
  /** the control mechanism */
  private ContainerControl control = null;

  /** the list of policy controllers */
  private TreeMap controllers;

  /** if true then the last recorded size and utilization are valid */
  private boolean sampleValid = false;

  /** indicates when this container is first created */
  private boolean initialSample = true;

  /** 
   ** Average tracks the average sample age and percentage of samples that
   ** are late.  These metrics are used to help determine if the sampling 
   ** thread needs to be reset. */
  static class Average {
    /**
     ** The number of samples to keep in the average. 
     ** Must be an integer larger than 0. Larger means smoother but less 
     ** reactive. */
    private int size;
    /**
     ** The number of samples saved so far.  Saturates at size. */
    private int num;
    /**
     ** The sum of the samples. */
    private double sum;
    /**
     ** The array of samples. */
    private double[] value;
    /**
     ** The next slot in value to use. */
    private int next = 0;

    /** 
     ** Construct an average of the specified size 
     **
     ** @param size average over this many values. */
    Average( int size ) {
      this.size = size;
      value = new double[size];
      reset();
    }

    /** 
     ** Construct an average of the specified size 
     **
     ** @param size    average over this many values.
     ** @param initial the value to copy into all of the samples. */
    Average( int size, double initial ) {
      this( size );
      reset( initial );
    }

    /** 
     ** Reset this Average to not contain any samples. */
    void reset() {
      next = num = 0;
      sum = 0;
    }

    /** 
     ** Reset this Average to a "full" state with all samples containing
     ** initial.
     **
     ** @param initial the value to copy into all of the samples. */
    void reset( double initial ) {
      // Filling the array makes mean() return initial right away, with the next slot overwriting
      // the oldest sample. For example, Average(5, 0) reports a mean of 0 before any real sample
      // is added.
      Arrays.fill( value, initial );
      num = size;
      sum = size * initial;
    }

    /** 
     ** Add a sample 
     ** 
     ** @param v the value to average. */
    void add( double v ) {
      // While filling, samples go into slots 0 to size-1 in order; after that, next cycles through
      // the slots, always pointing at the oldest sample.
      if( num < size ) {
        //
        // we are still filling up, so there is no old value to remove.
        //
        sum += value[num++] = v;
      } else {
        //
        // we have to remove the oldest value first.
        //
        sum -= value[next];
        sum += value[next] = v;
        next = ( next + 1 ) % size;
      }
    }

    /** 
     ** Return the mean of the samples 
     **
     ** @return the mean value */
    double mean() {
      // After reset() with num at 0, this is 0/0 and returns NaN; for that reason age is only read
      // right after a sample has been added.
      return sum / num;
    }
  }
  /**
   ** Track the average sample age and the percentage of samples that
   ** are late.  These metrics are used to determine when to try to
   ** resynchronize the sampling thread. */
  private Average age = new Average( 10 ), late = new Average( 5, 0 );

  /**
   ** This thread periodically samples the containers, asking them to update
   ** their utilization and size metrics, and stays locked to a reference
   ** time. */
  class Clock extends StopableThread {
    /** instances of container created in the container manager. */
    private ArrayList containers = new ArrayList();
    /** the target interval between samples */
    private long interval;
    /** the sampling thread is locked to this reference time! */
    private volatile long refTime;

    /**
     ** Add the passed container to be sampled 
     **
     ** @param container the container to monitor
     ** @param interval the interval between container samples. */
    private void add( Container container, long interval ) {
      containers.add( container );
      //
      // We require that all intervals are the same!
      //
      if( containers.size() == 1 ) { 
        this.interval = interval;
      }
      assert interval == this.interval 
      : "All container intervals must match";
    }

    /**
     ** Tell the sampling thread to drop the container.  If the container was
     ** the last one being monitored, then stop sampling.  
     **
     ** @param container the container to remove
     **
     ** @return TRUE if and only if all containers were removed */
    private boolean remove( Container container ) {
      // When the last container leaves, the clock shuts itself down, waiting up to one interval
      // for that to happen.
      containers.remove( container );
      if( containers.size() == 0 ) {
        try {
          shutdown( interval );
        } catch( InterruptedException e ) {
          //
          // Just move on and report that the thread is empty.
          //
        }
      }
      return containers.size() == 0;
    }

    /**
     ** Tell the sampling thread to update it's reference time.  The reference
     ** time is the idea of when the thread is "on time".  It is updated when
     ** a sample is not on time and some other thread needs the metric and
     ** forces an update.
     **
     ** @param t the reference time */
    private void updateRefTime( long t ) {
      //
      // never move back in time
      //
      if( t > refTime ) {
        refTime = t;
      }
    }

    public final void onShutdown() {
    }

    /**
     ** Run the sampling thread. 
     **
     ** @throws InterruptedException */
    public final void doRun() throws InterruptedException {
      //
      // First sleep until the next sample time relative to the reference
      // time, then sample all containers once per interval.
      //
      boolean running = true;
      // Margin is 5% of the interval. dt is how far the current time is past the last
      // reference-aligned tick, shifted early by the margin. For example, with an interval of
      // 1000, a margin of 50 and a time 300 past the reference, dt is 350, so the first sleep
      // lasts 650.
      long margin = interval / 20, dt = 
      ( System.currentTimeMillis() - refTime + margin ) % interval;
      if( dt > 0 ) {
        //
        // The first sample is not locked to the reference time.
        //
        if( !lockedSleep( interval - dt ) ) {
          running = false;
        }
      }
      while( running ) {
        // Sampling holds the class lock, so containers cannot be added or removed while the list
        // is being walked. Each updateDescriptor call also takes that container's own lock.
        synchronized( Container.class ) {
          for( int k = 0, size = containers.size(); k < size; k += 1 ) {
            ( (Container)containers.get( k ) ).
                updateDescriptor( System.currentTimeMillis() );
          }
        }
        //
        // The rest of the samples try to stay locked to the reference time.
        // If we miss for some reason we skip the sample instead of trying
        // to catch up.
        //
        dt = ( System.currentTimeMillis() - refTime + margin ) % interval;
        // If the next tick is too close or already passed, this sleeps a full interval and skips
        // the tick instead of sampling twice in quick succession.
        if( dt > 0 && dt < interval - margin ) {
          dt = interval - dt;
        } else {
          dt = interval;
        }
        if( !lockedSleep( dt ) ) {
          running = false;
        }
      }
    }

  };
  /**
   ** The sampling thread shared by all containers. */
  private static Clock thread;

  /**
   ** Construct a container with the desired interval
   **
   ** @param desc the descriptor of the container
   ** @param interval the interval at which to sample the container and its
   ** policies.
   ** @param wkld the workload to which this container belongs.
   **
   ** @throws NodeException */
   public Container( ContainerDescriptor desc, long interval, Workload wkld )
     throws NodeException {
     //
     // the factory takes an array; the descriptor is read back from it below
     //
     ContainerDescriptor[] c = { desc };

     this.interval = interval;
     this.wkld = wkld;

     try{
       control = ContainerControlFactory.make(c);
     }  catch(Exception e) {
         NodeException ne;
         if (e instanceof GwlmCatMsg)
           ne = new NodeException((GwlmCatMsg) e);
         else             
           ne = new NodeException( MessageKey.CONTAINER_STARTUP_FAILURE, 
                              new Object[] { desc.getType(), desc.getHostName() }, e );
         Log.severe(ne.getLocalizedMessage());
         Log.log(Level.SEVERE, e);
         throw ne;
     }
     if ( control == null ) {
       NodeException ne = 
         new NodeException( MessageKey.CONTAINER_STARTUP_FAILURE, 
                            new Object[] { desc.getType(), desc.getHostName() } );
       Log.severe(ne.getLocalizedMessage());
       throw ne;
     } 

     // The descriptor must be set before createControllers runs, because that method reads the
     // policy descriptors from it.
     descriptor = c[0];
     try {
       createControllers();
     } catch( Exception e ) {
       NodeException ne;
       if( e instanceof NodeException ) {
         ne = (NodeException)e;
       } else {
         ne = new NodeException( MessageKey.CONTAINER_STARTUP_FAILURE, 
                                 new Object[] { 
                                 descriptor.getType(), descriptor.getHostName() 
                                 }, e );
       }
       Log.severe( ne.getLocalizedMessage() );
       Log.log( Level.SEVERE, e );
       // Destroying the partially built container releases the control and any controllers already
       // created before the exception reaches the caller.
       destruct();
       throw ne;
     }

     try {
       // A failure here is logged but does not abort construction; the container still joins the
       // clock.
       control.resetUtilization();
     } catch( PlatformException e ) {
       Log.severe( "Container Mgr failed initial update " + descriptor
           + ": " + e.toString() );
       Log.log( Level.SEVERE, e );
     }

     //
     // Now we can actually start the thread
     //
   try {
     // A single Clock is shared by every container and is created lazily by the first one. Both
     // the check and the add run under the class lock, so exactly one thread is started.
     synchronized ( Container.class ) {
       boolean created = thread == null;
       if( created ) {
         thread = new Clock();
       }
       thread.add( this, this.interval );
       if( created ) {
         thread.start();
       }
     }
   } catch( Exception e ) {
     Log.severe( Utils.getMessageText( MessageKey.CONTAINER_STARTUP_FAILURE, 
                                       new Object[] { 
                                       descriptor.getType(), 
                                       descriptor.getHostName() 
                                       } ) );
     Log.log( Level.SEVERE, e );
     // A failure to start sampling destroys the container, but the constructor still returns
     // normally with a dead container.
     destruct();
   }

   Log.fine( Utils.getMessageText( MessageKey.CONTAINER_STARTUP,
                                   new Object[] { descriptor.getName() } ) );
}

  /** 
   ** Return the workload name or "Unknown", if this is not set.
   ** 
   ** @return the workload name or "Unknown", if this is not set. */
  private String getWkldName() {
    return getWkldName( "Unknown" );
  }

  /** 
   ** Creates the controllers for this container. 
   ** 
   ** @throws NodeException */
  private void createControllers() throws NodeException {
    controllers = new TreeMap();
    PolicyDescriptor[] pd = descriptor.getPolicyDescriptors();
    for( int j = 0; j < pd.length; j++ ) {
      try {
        // Controllers are keyed by policy id as a Long. updateDescriptor looks them up with the
        // same key, so the two must match.
        controllers.put( new Long( pd[j].getID() ), 
                         ControllerFactory.create( pd[j], this ) );
      } catch( Exception e ) {
        Log.severe( "Container unable to create controller for " + pd[j] );
        Log.log( Level.SEVERE, e );
        // The first controller that fails aborts the whole loop; the constructor then destroys the
        // controllers that were already built.
        if( e != null && e instanceof GwlmCatMsg ) {
          throw new NodeException( (GwlmCatMsg)e );
        } else {
          throw new NodeException( MessageKey.CONTAINER_STARTUP_FAILURE, 
                                   new Object[] { descriptor.getType(), descriptor.getHostName() }, e );
        }
      }
    }
  }

  /**
   ** Queries the container for it's latest metrics and returns a new 
   ** ContainerDescriptor. Normally, the utilization and size metrics are 
   ** sampled in the background at the container's sampling interval. However,
   ** if no valid sample is available when this method is called, the sample
   ** is taken immediately.  Each time the sample is taken, the controllers
   ** are updated at the same time.  The age of the samples and the
   ** percentage of late samples are tracked so that this method can
   ** resynchronize the sampling thread if it gets out of sync.
   **
   ** @return the latest ContainerDescriptor */
  public final ContainerDescriptor getLastContainerDescriptor() {
    long now;
    boolean update = false;

    synchronized( this ) {
      now = System.currentTimeMillis();
      if( initialSample ) {
        // The very first request is sampled synchronously, so callers never see the descriptor as
        // it was before any sample.
        updateDescriptor( now );
        initialSample = false;
      } 
      //
      // Track the fraction of requests that found no valid sample.
      //
      if( !sampleValid ) {
        Log.fine( "Container sample not ready when requested.  " + 
            "Forcing an update." );
        //
        // Update the descriptor with this time stamp so at least we 
        // don't return old data.
        //
        updateDescriptor( now );

        late.add( 1 );
      } else {
        late.add( 0 );
      }
      //
      // Compute the average sample age.
      //
      age.add( now - descriptor.getTimeStamp() );
      //
      // If samples are mostly late or more than half an interval old,
      // resynchronize the sampling thread.
      //
      if( late.mean() > 0.5 || age.mean() > interval / 2 ) {
        Log.finer( "Avg. sample age: " + age.mean() 
            + "\tAvg. late pct.: " + late.mean() );
        Log.info( Utils.getMessageText( MessageKey.CONTAINER_RESYNC, null ) );
        //
        // The clock thread is realigned to now below.
        //
        update = true;
        age.reset();
        late.reset( 0 );
      }
    }

    // The clock is realigned outside this container's lock, under the class lock alone, which
    // avoids holding both at once. The clock thread takes the class lock first and then a
    // container's lock, so holding a container lock while waiting for the class lock could
    // deadlock.
    synchronized( Container.class ) {
      if( update && thread != null ) {
        thread.updateRefTime( now );
      }
    }

    // The descriptor is read after the lock is released, so a concurrent sample may already have
    // replaced it; either value is a complete descriptor.
    return descriptor;
  }

  /**
   ** Send a workload consumption policy clipped event.
   **
   ** @param p the policy that was clipped.
   **
   ** @Override */
  public void sendClippedEvent( PolicyDescriptor p ) {
    String n = getWkldName();
    sendEvent( "EV_CLIPPED_POLICY", 
               "gWLM Policy Status",
               "Workload " + n + " had its "
               + "request clipped by its policy's maximum.  The maximum on "
               + "the policy " + p.getName() + " may need to be increased." );
  }

  /**
   ** Send an event indicating that workload CPUs have been added.
   **
   ** @param r the container's new size. */
  private void sendCpuAddedEvent( BasicResource r ) {
    // This must run before size is resampled: the difference is taken against the size recorded
    // before the resize. CPU events are sent only when the granularity is at least one whole CPU.
    double d = r.subtract( size ).get( "CPU" );
    if( d > 0 && getGranularity().get( "CPU" ) >= 1 ) {
      sendEvent( "EV_CPU_ADDED", 
                 "gWLM Workload Status",
                 "Workload, " + getWkldName() + ", had " + d + " CPUs added." );
    }
  }

  /**
   ** Increase this container size.
   **
   ** @param map a map containing the new size of this container. The key in 
   **            the map is a container ID and the value is the new share in 
   **            the container.
   **
   ** @return true if the new size is set, otherwise return false.
   **
   ** @throws PlatformException to indicate failure. */
  public synchronized boolean increaseSize( Map map )
      throws PlatformException {
    boolean result = false;

    if( control != null ) {
      BasicResource size = getMySize( map );
      if( size != null ) {
        try {
          control.acquireResources( size );
          sendCpuAddedEvent( size );
        } catch( ContainerStoppedPlatformException e ) {
          //
          // This is ok.  No need to complain.
          //
        }
        // Marking the sample invalid makes the next getLastContainerDescriptor call resample
        // instead of returning stale size data.
        control.resetUtilization();
        sampleValid = false;
        result = true;
      }
    }
    return result;
  }

  /**
   ** Send an event indicating that workload CPUs have been removed.
   **
   ** @param r the container's new size. */
  private void sendCpuRemovedEvent( BasicResource r ) {
    double d = r.subtract( size ).get( "CPU" );
    if( d < 0  && getGranularity().get( "CPU" ) >= 1 ) {
      sendEvent( "EV_CPU_REMOVED", 
                 "gWLM Workload Status",
                 "Workload, " + getWkldName() + ", had " + -d + " CPUs removed." );
    }
  }

  /**
   ** Send events indicating that a workload policy was not granted its
   ** request.
   **
   ** @param r the container's new size. */
  private void sendPolicyClippedEvents( BasicResource r ) {
    PolicyDescriptor[] a = descriptor.getClippedPolicies( r );
    int n = a.length;
    if( n > 0 ) {
      for( int j = 0; j < a.length; j += 1 ) {
        double req = a[j].getRequest().get( "CPU" );
        double uset = r.get( "CPU" );
        sendEvent( "EV_CLIPPED_POLICY", 
                   "gWLM Policy Status",
                   "Workload, " + getWkldName() + ", had the "
                   + "policy, " + a[j].getName() + ", clipped.  The "
                   + "policy was not granted its request.  Request: "
                   + req + "  Allocation: " + uset );
      }
    }
  }

  /**
   ** Decrease this container resource 
   **
   ** @param map a map containing the new size of this container. The key in 
   **            the map is a container ID and the value is the new share in 
   **            the container.
   **
   ** @return true if the new size is set, otherwise return false.
   **
   ** @throws PlatformException to indicate failure. */
  public synchronized boolean reduceSize( Map map )
      throws PlatformException {
    boolean result = false;

    if( control != null ) {
      BasicResource size = getMySize( map );
      if( size != null ) {
        try {
          control.releaseResources( size );
          sendPolicyClippedEvents( size );
          sendCpuRemovedEvent( size );
        } catch( ContainerStoppedPlatformException e ) {
          //
          // This is ok.  No need to complain.
          //
        }
        // Unlike increaseSize, utilization is not reset here.
        sampleValid = false;
        result = true;
      }
    }
    return result;
  }

  /**
   ** Transfer the native container to gwlm control.
   **
   ** @param id The id of the container to attach the raw native container to.
   ** @param name The native id of the container to attach to.
   **
   ** @return true If the container was adopted.  Otherwise false.
   **
   ** @throws PlatformException to indicate failure. */
  public synchronized boolean adopt( long id, String name )
      throws PlatformException {
    boolean result = false;

    if( control != null ) {
      // A container that already carries the given native id is not adopted again, and false is
      // returned. A null name throws.
      if( !name.equals(descriptor.getNativeId()) ) {
        control.adopt(id);
        result = true;
      }
    }
    return result;
  }

  /**
   ** Return isDefault().
   **
   ** @return the value of control.isDefault() or false if control is null. */
  public synchronized boolean isDefault() {
    return control != null ? control.isDefault() : false;
  }

  /** 
   ** Destruct this container 
   **
   ** Removes this container from the sampling thread, then destroys the
   ** control and the policy controllers while holding this container's
   ** lock. */
  public final void destruct() {
    // The container leaves the clock before its control is destroyed, so the clock thread never
    // samples it midway through teardown.
    synchronized( Container.class ) {
      //
      // thread.remove() returns true if-and-only-if the thread is actually
      // empty and has stopped. 
      //
      if( thread != null && thread.remove( this ) ) {
        thread = null;
      }
    }
    synchronized (this) {
      try {
        if( control != null ) {
        control.destruct();
        }
      } catch( Exception e ) {
        Log.severe( Utils.getMessageText( MessageKey.CONTAINER_SHUTDOWN_FAILURE, 
            new Object[] { descriptor.getName() } ) );
        Log.log( Level.SEVERE, e );
      }
      control = null;

      if( controllers != null ) {
        for (Iterator it = controllers.keySet().iterator(); it.hasNext();) {
          Long key = (Long) it.next();
          try {
            ((Controller)controllers.get(key)).destruct();
          } catch( Exception e ) {
            Log.severe( Utils.getMessageText( MessageKey.CONTAINER_SHUTDOWN_FAILURE, 
                new Object[] { descriptor.getName() } ) );
            Log.log( Level.SEVERE, e );          
          }
        }
        controllers = null;
      }
    }
    
    Log.fine( Utils.getMessageText( MessageKey.CONTAINER_SHUTDOWN, 
                                    new Object[] { descriptor.getName() } ));
  }
 
  /**
   ** Update the ContainerDescriptor and the policy controllers.
   **
   ** This method, by virtue of being "synchronized", locks access to
   ** the container data.
   **
   ** @param t the time of the sample request. */
  protected synchronized void updateDescriptor( long t ) {
    // After destruct, samples are ignored and sampleValid keeps its last value.
    if( control == null || controllers == null ) return;

    try {
      ResourceInfo resourceInfo = control.getResourceInfo();

      size = resourceInfo.getSize();
      utilization = resourceInfo.getUtilization();
      boolean stopped = resourceInfo.isStopped();
      // A stopped container must report zero utilization.
      assert !stopped || utilization.equals( new BasicResource() );
      sampleValid = true;

      //
      // create the new policy reading / request map
      //
      PolicyDescriptor[] pd = descriptor.getPolicyDescriptors();

      TreeMap map = new TreeMap();
      BasicResource r, q;
      for( int j = 0; j<pd.length;j++){
    	Long id = new Long( pd[j].getID() );
    	
        // Controllers are polled only while the container is running; a stopped container records
        // empty readings and requests for every policy.
        if( !stopped ) {
          // Every policy id is assumed to have a controller; an id added to the descriptor after
          // createControllers would cause a NullPointerException here.
          Controller controller = (Controller)controllers.get( id );
          r = controller.getReading();
          // only sample the controllers when
          // the container is not stopped.
          q = controller.computeRequest();
        } else {
          r = new BasicResource();
          q = new BasicResource();
        }
        map.put( id, pd[j].replicate( t, r, q ) );
      }
      descriptor =
          new ContainerDescriptor( descriptor, map, t, size, utilization,
              stopped );
    } catch( PlatformException e ) {
      // A failed sample forces the next request to resample synchronously.
      sampleValid = false;
      Log.severe( "Failed to update " + descriptor
          + ": " + e.toString() );
      Log.log( Level.SEVERE, e );
    }
  }

  /**
   ** Return true if the sampling thread is running.  Call this method only
   ** during unit tests.
   **
   ** @return TRUE if the container clock is running */
  static boolean isSamplingThreadRunningForUnitTest() {
    boolean result;
    synchronized( Container.class ) {
      result = thread != null;
    }
    return result;
  }

  /**
   ** Stop the sampling thread so that the next container starts a new one.
   ** Call this method only during unit tests.
   **
   ** @param timeout The estimated timeout of the thread */
  static void restartSamplingThreadForUnitTest( long timeout )
      throws InterruptedException {
    synchronized( Container.class ) {
      if( thread != null ) {
        // Setting thread to null lets the next constructed container start a fresh clock. The
        // containers registered with the old clock are dropped with it.
        thread.shutdown( timeout );
        thread = null;
      }
    }
  }
}
