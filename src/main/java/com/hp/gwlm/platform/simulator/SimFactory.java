package com.hp.gwlm.platform.simulator;

/**
 * A factory for the simulator's platform objects, the twin of the HP-UX factory. Takes the
 * same names and hands out the singletons.
 */
public class SimFactory {

    /**
     * Not instantiable; only the static create is used.
     */
    private SimFactory() {
    }

    /**
     * Expects an object type; unknown names return null.
     *
     * @param name the name of the object */
    public static Object create(String name) {
        // The name must not be null, because equals is called on it. Matching is case-sensitive.
        // Every call for the same name returns the same instance, so all callers share its state.
        if (name.equals("LTU")) {
            return PlatformLTU.getInstance();
        } else if (name.equals("Fss")) {
            return PlatformFss.getInstance();
        } else if (name.equals("Pset")) {
            return PlatformPset.getInstance();
        } else if (name.equals("Os")) {
            return PlatformOs.getInstance();
        } else if (name.equals("DR")) {
            return PlatformDR.getInstance();
        } else if (name.equals("Mrg")) {
            return PlatformMrg.getInstance();
        } else if (name.equals("Complex")) {
            return PlatformComplex.getInstance();
        } else if (name.equals("Npar")) {
            return PlatformNpar.getInstance();
        } else if (name.equals("Vpar")) {
            return PlatformVpar.getInstance();
        } else if (name.equals("Hpvmhost")) {
            return PlatformHpvmhost.getInstance();
        } else if (name.equals("Hpvm")) {
            return PlatformHpvm.getInstance();
        }
        return null;
    }
}
