package com.hp.gwlm.repository;

import com.hp.gwlm.common.ContainerDescriptor;
import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.common.ResourceDomainDescriptor;
import com.hp.gwlm.common.Workload;

import java.util.Iterator;
import java.util.TreeSet;

/**
 * Checks whether the items which are about to be persisted
 * from an XML configuration are compatible with the current
 * state of the database.
 */
final class XMLConfigValid {
    /**
     * Fails if a workload is referenced more than once by the supplied
     * resource domains, or is already referenced by a deployed resource
     * domain that is not part of the supplied data.
	 */
    static void wlRefsUnique(XMLConfigData goal)
    throws XMLConfigException, ConfigException {
        // Each array must be non-null; a null from the constructor would throw
        // NullPointerException here.
        ResourceDomainDescriptor[] rdds = goal.getRDDs();
        Workload[] wls = goal.getWLs();

        TreeSet srNames = new TreeSet();
        TreeSet wlNames = new TreeSet();

        for( int i = 0; i < rdds.length; i++ ){
            ResourceDomainDescriptor rdd = rdds[i];
            srNames.add( rdd.getName() );

            // for each container associated with the domain
            ContainerDescriptor[] cds = rdd.getContainerDescriptors();
            for( int j = 0; j < cds.length; j++ ){
                // get associated workload
                String wlName = id2name( cds[j].getWkldID(), goal );

                // eliminate the reference to no workload
                if( null == wlName ) continue;

                // if an entry for this workload already exists then fail
                if( !wlNames.add( wlName ) ){
                    throw new XMLConfigException( MessageKey.XM_WL_REPEAT_REF,
                            new Object[] { wlName } );
                }
            }
        }

        // Second pass: a workload already attached to a deployed domain that is missing from this
        // data cannot be claimed here as well.
        Iterator iter = wlNames.iterator();
        while( iter.hasNext() ){
            String wlName = (String) iter.next();
            Workload wl = ConfigMediator.getWkld( wlName );

            // (The value could potentially be null.)
            if( null == wl )
                continue; // being saved for the first time

            ResourceDomainDescriptor[] existing = ConfigMediator.getRDDs(wl);
            for( int i = 0; i < existing.length; i++ ){
                ResourceDomainDescriptor srd = existing[i];
                String name = srd.getName();
                boolean inc = srNames.contains( name );

                // check the deployed flags
                if( !inc && srd.isDeployed() && ConfigMediator.isWorkloadDeployed(wl) ){
                    throw new XMLConfigException(
                            MessageKey.XM_WL_ALREADY_REF,
                            new Object[] {wlName, name} ); }
            }
        }
    }

    /**
     * Retrieves the workload name associated with a particular
     * ID value.  Because the IDs of XMLConfig workloads are not
     * defined, variable names are substituted using consecutive
     * integer values less than negative one.  A value of -1
     * indicates the absence of a workload reference.
     *
     * @throws ConfigException If an error occurs obtaining existing
     * workload values.
     * @throws IllegalStateException If an inconsistent state is
     * encountered in the data supplied.
     */
    private static String id2name( long id, XMLConfigData goal ) 
    throws ConfigException, IllegalStateException {
        // -1 is the marker for no workload.
        if( -1 == id ) return null;
        Workload wl;

        /**
         * If id < 0: where -2 - id is the index into a Workload[] of the workload object that
         * is to be referenced.
         * If id >= 0: where id is the workload id in database.
         */
        if (id < 0)
            wl = goal.getWLs()[-2 - (int)id];
		else
            wl = ConfigMediator.getWkld(id);

        // Requiring the returned workload's ID to equal id catches an array entry at the wrong
        // position or a database lookup that found nothing.
        if( null != wl && wl.getID() == id )
            return wl.getName();

        // Either the supplied id corresponded to an
        // invalid index, or the workload id was not found.
        throw new IllegalStateException(
            "Error accessing workload (id=" + id + ")" );
    }

}
