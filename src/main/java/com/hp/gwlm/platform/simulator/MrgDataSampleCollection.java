package com.hp.gwlm.platform.simulator;

/**
 * <P>Collection of known states of an MRG in terms of memory utilisation. The state of the container
 * travels from one DataSample to the next.</P>
 */
class MrgDataSampleCollection extends com.hp.gwlm.platform.simulator.DataSampleCollection {


    /** <P>Complementary switch of some DataSample into focus. If there is only one DataSample within the
     * queue, it will stay in focus, acting as a static DataSample (constant utilization on MRG). </P>
     */
    protected void nextSample() {
    	DataSample tmp;
    	
        // dealing with samples one at a time
        if(samples.size() > 1) {

            tmp = (DataSample) samples.remove(0);
        }
        else {
            // An empty list throws here, so at least one sample must have been parsed.
            tmp = (DataSample) samples.get(0);
        }
        
        ticksUseful = tmp.getUsefulTicks();
        ticksTotal = tmp.getTotalTicks();
        delay = tmp.getDelay();
    }
}
