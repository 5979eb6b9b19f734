package com.hp.gwlm.controls;

import com.hp.gwlm.common.ContainerDescriptor;
import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.common.PlatformException;
import com.hp.gwlm.common.ResourceDomainDescriptor;
import com.hp.gwlm.container.AnotherWorkloadManagerException;
import com.hp.gwlm.container.ContainerControl;
import com.hp.gwlm.container.UnsupportedContainerException;
import com.hp.gwlm.platform.Platform;
import com.hp.gwlm.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Factory class for obtaining a ContainerControl.
 */
public class ContainerControlFactory {
    /**
     * Attaches to and locks a container or group of containers.
     * @param cds The array of descriptors that indicate the containers to
     *  attach to. these must not be null, and must contain at least 1 
     *  descriptor.
     * @return a <I>ContainerControl</I> for the container.
     */
    public static ContainerControl make(ContainerDescriptor[] cds)
            throws IllegalArgumentException,
                   UnsupportedContainerException,
                   AnotherWorkloadManagerException,
                   PlatformException {
        // An empty array is rejected here, before cds[0] is read. A null array is not checked and
        // fails on the length read.
        if (cds.length < 1) {
            throw new IllegalArgumentException("cdarray is too small");
        }
        // The first descriptor's type alone chooses the control class, and the whole array is
        // passed on to it. An unknown type is an IllegalArgumentException.
        String ctype = cds[0].getType();
        if (ctype.equals("pset")) {
            return new PsetControl(cds);
        } else if (ctype.equals("vpar")) {
            return new VparControl(cds);
        } else if (ctype.equals("fss")) {
            return new FssControl(cds);
        } else if (ctype.equals("os")) {
            return new OsControl(cds); 
        } else if (ctype.equals("hpvm")) { 
            return new HpvmControl(cds);
        } else if (ctype.equals("hpvmhost")) {
            return new HpvmhostControl(cds);
        } else if (ctype.equals("npar")) {
            return new NparControl(cds);
        } else if (ctype.equals("mrg")) {
            return new MrgControl(cds);
        } else {
            throw new IllegalArgumentException(ctype +
                                               " is an unrecognized " +
                                               "compartment type");
        }
    }

    /**
     * Checks whether the nested containers of a resource domain are
     * supported by the platform versions present.
     * @param rdd the resource domain to check
     * @return a list of message texts, one per problem found
     */
    public static List validate(ResourceDomainDescriptor rdd) {
        List errors = new ArrayList();
        ContainerDescriptor[] cds = rdd.getContainerDescriptors();
        // A null descriptor array yields an empty list instead of an error.
        for (int i = 0; cds != null && i < cds.length; i++) {
            if ("pset".equals(cds[i].getType())) {
                // Nested psets are checked against each platform that is present. An unsupported
                // platform adds no message.
                if (Platform.npar().isSupported() && !Platform.npar().isNestedPsetsSupported()) {
                    errors.add(Utils.getMessageText(MessageKey.VALIDATE_HIER_PSET_ICAP_VER,
                            new Object[]{cds[i].getHostName()}));
                }
                if (Platform.vpar().isSupported() && !Platform.vpar().isNestedPsetsSupported()) {
                    errors.add(Utils.getMessageText(MessageKey.VALIDATE_HIER_PSET_VPAR_VER,
                            new Object[]{cds[i].getHostName()}));
                }
            }
            // Both hpvm and hpvmhost containers depend on hpvmhost nesting support, and each
            // offending descriptor adds one message naming its host.
            if (("hpvm".equals(cds[i].getType())
                    || "hpvmhost".equals(cds[i].getType()))
                    && Platform.hpvmhost().isSupported()
                    && !Platform.hpvmhost().isNestedHpvmsSupported()) {
                errors.add(Utils.getMessageText(MessageKey.VALIDATE_HIER_HPVM_VER,
                        new Object[]{cds[i].getHostName()}));
            }
        }
        return errors;
    }
}
// End ContainerControlFactory.java
