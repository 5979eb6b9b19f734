package com.hp.gwlm.repository;

import com.hp.gwlm.common.Application;
import com.hp.gwlm.common.BasicResource;
import com.hp.gwlm.common.CdUtils;
import com.hp.gwlm.common.ContainerDescriptor;
import com.hp.gwlm.common.ContainerTypes;
import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.common.MultiMap;
import com.hp.gwlm.common.PolicyDescriptor;
import com.hp.gwlm.common.ResourceDomainDescriptor;
import com.hp.gwlm.common.ValidateUtils;
import com.hp.gwlm.common.ValidationException;
import com.hp.gwlm.common.Workload;
import com.hp.gwlm.ui.UiUtils;
import com.hp.gwlm.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Validation routines that check for errors and warnings in a RD, its CD
 * linked for deployment to one or more Workload (which have PolicyDescriptors).
 * Dynamic collaboration (because it requires dynamic methods names) is based on
 * classes derived from {@link ValidateDeployBase}.
 * 
 * @see ResourceDomainDescriptor
 * @see ContainerDescriptor
 * @see Workload
 * @see PolicyDescriptor
 * 
 */
class ValidateDeploy extends ValidateDeployBase {

  protected ResourceDomainDescriptor[] allRDDs;

  // If a test hook was set (use the setter), its value is used instead of the
  // stored RDDs.
  protected static ResourceDomainDescriptor[] testHookRDDs;
  // The resource used as the smallest meaningful quanta.
  protected BasicResource granularity = ContainerTypes.getMinimumGranularity();

  /**
   * This hook allows test rigs to specify the set of RDDs used in place of
   * the stored ones.
   * 
   * @param RDDs
   */
  static void setTestRDDs(ResourceDomainDescriptor[] RDDs) {
    testHookRDDs = RDDs;
  }

  ValidateDeploy(ResourceDomainDescriptor rdd, Workload wklds[])
      throws ValidationException {
    super(rdd, wklds);
    // The test hook is static, so once set it replaces the stored RDD list for every later
    // instance until it is reset to null; a ConfigException from the stored list is rethrown as a
    // ValidationException with the cause attached.
    if (null == (allRDDs = testHookRDDs)) {
      try {
        allRDDs = ConfigMediator.listRDDs();
      } catch (ConfigException ce) {
        ValidationException ve = new ValidationException(Utils.getMessageText(
            MessageKey.VALIDATE_ERROR, null), ce);
        throw ve;
      }
      assert (allRDDs != null);
    }
    // Validation runs last, after allRDDs is filled, because errorWorkloadDeployedWithAnotherRDD
    // and errorExclusiveSRD read it; the check methods are found from this runtime class, so a
    // subclass's own checks run too.
    doValidation(this.getClass());
  } // ValidateDeploy

  /**
   * If a RD has no child containers, fail verification. Also fail for each
   * group of sibling containers whose type has a default container but which
   * lacks one.
   * 
   * @param rdd
   */
  static ArrayList dfltCheck(ResourceDomainDescriptor rdd) {
    ArrayList errors = new ArrayList();
    ContainerDescriptor cds[] = rdd.getContainerDescriptors();
    if (cds == null || cds.length <= 0) {
      errors.add(Utils.getMessageText(MessageKey.VALIDATE_NO_CD_FOR_RD, new Object[] { rdd.getName() }));
    } else {
      // Each inner array is a group of sibling CDs, and only its first element is used for the
      // type and host, so every group is assumed to be nonempty and to hold one type.
      ContainerDescriptor[][] cdArrays = CdUtils.findSiblingCds(cds);
      for (int i = 0; i < cdArrays.length; i++) {
        cds = cdArrays[i];
        String type = cds[0].getType();
        String nativeId = ContainerTypes.getDefaultNativeID(type);
        // A missing default is an error only when the type defines a default native id; a type
        // whose id is null needs no default container.
        if (null != nativeId && null == CdUtils.findDefault(cds)) {
          errors.add(Utils.getMessageText(MessageKey.VALIDATE_NO_DF_FOR_RD, new Object[] {
              cds[0].getHostName(), rdd.getName(), type, type, nativeId }));
        }
      }
    }
    return errors;
  }

  /**
   * If a RD has no child containers or lacks a required default container,
   * fail verification.
   */
  public void errorNoDefaultContainer() {
    rcdValErrors(dfltCheck(rdd));
  }

  /**
   * If a CD has no workload domains refferencing it, fail verification
   */
  public void errorContainerWithoutWorkload() {
    ContainerDescriptor[] cds = rdd.getContainerDescriptors();
    if (cds == null) {
      return;
    }
    for (int i = 0; i < cds.length; i++) {
      // The lookup key is a boxed Long of the workload id, so the map must be keyed by Long; an
      // Integer key with the same value would never match.
      PolicyDescriptor[] desc = (PolicyDescriptor[]) wkldPolicyMap.get(new Long(cds[i].getWkldID()));
      if (desc == null) {
        errors.add(Utils.getMessageText(MessageKey.VALIDATE_NO_WD_FOR_CD, new Object[] { cds[i].getName() }));
      }
    }
  }

  /**
   * If a CD of type pset has a CPU size of 0, fail verification.
   */
  public void errorPsetSizeNotZero() {
    ContainerDescriptor[] cds = rdd.getContainerDescriptors();
    if (cds == null) {
      return;
    }
    for (int i = 0; i < cds.length; i++) {
      ContainerDescriptor cd = cds[i];
      String type = cd.getType();
      if ("pset".equals(type)) {
        BasicResource size = cd.getSize();
        double gotCpu = size.get("CPU");
        // Only an exact 0.0 CPU value is reported; a small positive size, even one below the
        // granularity, passes this check.
        if ((gotCpu == 0)) {
          Long wkldID = new Long(cd.getWkldID());
          Workload wkld = (Workload) wkldMap.get(wkldID);
          // "???" stands in for the workload name when the CD's workload id is not in wkldMap, so
          // the message can still be built.
          Object args[] = new Object[] { rdd.getName(), type,
              (wkld == null) ? "???" : wkld.getName(), cd.getNativeId(),
              cd.getHostName() };
          errors.add(Utils.getMessageText(MessageKey.VALIDATE_PSET_SIZE_ZERO_ERR, args));
        }
      }
    }
  }

  /**
   * If a CD does not support TiCAP while a TiCAP mode is set, warn and reset
   * the mode to "none".
   */
  void disableWarningInappropriateTicapModeIgnored() {
    ContainerDescriptor[] cds = rdd.getContainerDescriptors();
    if (cds == null) {
      return;
    }
    boolean allTicapContainers = true;
    // One warning is added for every CD that lacks TiCAP support, but the mode is reset only once,
    // after the loop; resetting inside the loop would stop the warnings after the first such CD.
    for (int i = 0; i < cds.length; i++) {
      ContainerDescriptor cd = cds[i];
      if (!cd.isTicapSupported()) {
        allTicapContainers = false;
        if (!rdd.getTicapMode().equals("none")) {
          warnings.add(Utils.getMessageText(MessageKey.VALIDATE_TICAP_MODE_WRN,
              new Object[] { rdd.getName(), cd.getType(), cd.getHostName() }));
        }
      }
    }
    if ((allTicapContainers == false)
        && (!rdd.getTicapMode().equals("none"))) {
      // This changes the RDD being validated, not just the message lists, so later checks in the
      // same run see the mode as "none".
      rdd.setTicapMode("none");
    }
  }

  /**
   * If the RDD is not managed, every CD must support advisory mode.
   * */
  public void errorAdvisoryMode() {
    if (rdd.isManaged())
      return;
    ContainerDescriptor[] cds = rdd.getContainerDescriptors();
    if (cds == null) {
      return;
    }
    for (int i = 0; i < cds.length; i++) {
      if (!UiUtils.isAdvisoryModeSupported(cds[i])) {
        String type = cds[i].getType();
        String hostname = cds[i].getHostName();
        String rddName = rdd.getName();
        Object[] args = new Object[] { type, hostname, rddName, type };
        errors.add(Utils.getMessageText(MessageKey.VALIDATE_ADV_MODE_ERR, args));
        // Only the first CD without advisory support is reported, so the error list holds at most
        // one entry from this check.
        break;
      }
    }
  }

  /**
   * If any wkld has no policies, fail.
   */
  public void errorWorkloadWithoutPolicy() {
    for (int i = 0; i < wklds.length; i++) {
      PolicyDescriptor[] descr = wklds[i].getPolicyDescriptors();
      if (descr == null || descr.length <= 0) {
        errors.add(Utils.getMessageText(MessageKey.VALIDATE_NO_PD_FOR_WD, new Object[] { wklds[i].getName() }));
      }
    }
  }

  /**
   * If a workload is already deployed with another RDD, do not allow to deploy
   * with this RDD.
   */
  public void errorWorkloadDeployedWithAnotherRDD() {
    // We are interested in checking if the passed-in workload
    // is already deployed with another rdd!
    ResourceDomainDescriptor[] deployedRDDs = allRDDs;
    for (int i = 0; i < wklds.length; i++) {
      for (int j = 0; j < deployedRDDs.length; j++) {
        // Skip the RDD that we are doing deploy verification against
        if (!(deployedRDDs[j].getName().equals(rdd.getName()))
            && (deployedRDDs[j].getID() != rdd.getID())) {
          // If the RDD is deployed and if it has one of the workloads
          if (deployedRDDs[j].isDeployed()
              && deployedRDDs[j].hasWorkload(wklds[i])) {
            // One error is added for each pair of workload and other deployed RDD, so a workload
            // held by two RDDs gives two errors.
            errors.add(Utils.getMessageText(MessageKey.VALIDATE_WD_ALREADY_DEPLOYED,
                new Object[] { wklds[i].getName(), deployedRDDs[j].getName() }));
          } // else keep looking
        }
      }
    }
  }

  /**
   * If the sum of policy mins > RD size, don't let it happen
   */
  public void errorPolicyMinsLESRDSize() {
    // Comparisons use the granularity as the margin, so sums that exceed the size by less than the
    // smallest quanta are not reported.
    if (policyMinSum.hasResourceGreaterThan(rdd.getSize(), granularity)) {
      Object[] args = new Object[] {
          Utils.customFormat("##.##", policyMinSum.get("CPU")),
          Utils.customFormat("##.##", rdd.getSize().get("CPU")), rdd.getName() };
      errors.add(Utils.getMessageText(MessageKey.VALIDATE_PD_MIN_ERR, args));
    }
  }

  /**
   * If the RD size is bigger than the sum of the policy maxes, fail.
   */
  public void errorSRDSizeLEPolicyMaxs() {
    if (rdd.getSize().hasResourceGreaterThan(policyMaxSum, granularity)) {
      Object[] args = new Object[] {
          Utils.customFormat("##.##", policyMaxSum.get("CPU")),
          Utils.customFormat("##.##", rdd.getSize().get("CPU")), rdd.getName() };
      errors.add(Utils.getMessageText(MessageKey.VALIDATE_PD_MAX_ERR, args));
    }
  }

  /**
   * If the sum over all CDs of the larger of the CD min and the policy owned
   * values is bigger than the RD size, fail.
   */
  public void errorSumRequiredMinLESRDSize() {
    BasicResource sum = new BasicResource();
    ContainerDescriptor[] cds = rdd.getContainerDescriptors();
    if (cds == null) {
      return;
    }
    for (int i = 0; i < cds.length; i++) {
      // required starts as the CD minimum and grows to the largest owned value of the
      // workload's policies; e.g. a CD minimum of 1 CPU with owned values 0.5 and 2 adds 2 CPU to
      // the sum.
      BasicResource required = cds[i].getMinimum();
      PolicyDescriptor[] descr = (PolicyDescriptor[])wkldPolicyMap.get(new Long(cds[i].getWkldID()));
      // A CD whose workload has no policies in the map adds just its own minimum.
      int policies = (descr == null)? 0: descr.length;
      for (int j = 0; j < policies; j++) {
        required = required.max(descr[j].getOwned());
      }
      sum = sum.sum(required);
    }
    BasicResource size = rdd.getSize();
    if (sum.hasResourceGreaterThan(size, granularity)) {
      Object[] args = new Object[] { Utils.customFormat("##.##", sum.get("CPU")),
          Utils.customFormat("##.##", size.get("CPU")), rdd.getName() };
      errors.add(Utils.getMessageText(MessageKey.VALIDATE_POL_OWN_MIN_CONT_MIN,
          args));
    }
  }

  /**
   * If there are Fixed policies and the RD size is bigger than the sum of the
   * fixed values (or the container max where no fixed value applies), report
   * an error.
   * 
   * @param rd
   */
  static List valFixedPolContainerMax(
      ResourceDomainDescriptor rd, Map wkldPolicyMap, BasicResource floor) {
    List errors = new ArrayList();
    ContainerDescriptor[] cds = rd.getContainerDescriptors();
    if (cds == null) {
      return errors;
    }
    int fixedCount = 0;
    BasicResource sum = new BasicResource();
    BasicResource zeroVector = new BasicResource(0.0);
    for (int i = 0; i < cds.length; i++) {
      BasicResource max = cds[i].getMaximum();
      PolicyDescriptor[] descr = (PolicyDescriptor[]) wkldPolicyMap.get(new Long(cds[i].getWkldID()));
      int policies = (descr == null) ? 0 : descr.length;
      // The largest fixed value across the workload's policies is taken per resource; any positive
      // component marks the CD as fixed.
      BasicResource maxFixed = new BasicResource(0.0);
      for (int j = 0; j < policies; j++) {
        maxFixed = maxFixed.max(descr[j].getFixed());
      }
      if (maxFixed.hasResourceGreaterThan(zeroVector)) {
        fixedCount++;
        // A fixed CD adds its fixed value and any other CD adds its maximum; e.g. fixed 2 CPU plus
        // a CD maximum of 4 gives 6, and an RD size of 8 is then an error.
        sum = sum.sum(maxFixed);
      } else {
        sum = sum.sum(max);
      }
    }
    BasicResource size = rd.getSize();
    // The error needs at least one fixed CD; with no fixed policies, an RD larger than the sum of
    // maxima is not reported here.
    if (fixedCount > 0 && size.hasResourceGreaterThan(sum, floor)) {
      Object[] args = new Object[] { Utils.customFormat("##.##", sum.get("CPU")),
          Utils.customFormat("##.##", size.get("CPU")), rd.getName() };
      errors.add(Utils.getMessageText(MessageKey.VALIDATE_POL_FIXED_CONT_MAX, args));
    }
    return errors;
  }

  public void errorSumFixedContainerMaxGESRDSize() {
    rcdValErrors(valFixedPolContainerMax(rdd, wkldPolicyMap, granularity));
  }

  /**
   * A child container may belong to only one managed resource domain. Every
   * other RDD in the family found by the first CD of this RDD is reported as
   * an error.
   **/
  public void errorExclusiveSRD() {
    long rddId = rdd.getID();
    // Negative ids are not checked
    if (rddId < 0) {
      return;
    }
    ContainerDescriptor[] cds = rdd.getContainerDescriptors();
    if ((cds == null) || (cds.length == 0)) {
      return;
    }
    // Find the array of RDDs that have children
    // in the cd array of this rdd
    ResourceDomainDescriptor[] familyRDDs = ConfigMediator.findFamilyRDD(allRDDs,
        cds[0]);
    for (int i = 0; i < familyRDDs.length; i++) {
      long familyId = familyRDDs[i].getID();
      if (familyId != rddId) {
        // Every family member whose id differs from this RDD's gives its own error.
        errors.add(Utils.getMessageText(MessageKey.VALIDATE_SRD_MERGE,
            new Object[] { familyRDDs[i].getName(), rdd.getName(), "pset",
                "fss", "vpar", "npar" }));
      }
    }
  }

  /**
   * If a Workload domain has applications described twice on two separte wklds.
   * Can't permit given appl ambiguity.
   */
  public void errorApplAmbiguity() {
    List errors = this.errors;
    ContainerDescriptor cds[] = rdd.getContainerDescriptors();
    for (int i = 0; i < wklds.length; i++) {
      Workload wkld = wklds[i];
      String physicalContainerName = CdUtils.findHostnameforWkld(wkld, cds);
      Application appls[] = wkld.getApplications();
      for (int j = 0; j < appls.length; j++) {
        Application appl = appls[j];
        String pathj = appl.getPath();
        // Starting k at i + 1 compares each pair of workloads once, so one conflict is not
        // reported twice in reverse order.
        for (int k = i + 1; k < wklds.length; k++) {
          Workload wkldk = wklds[k];
          // Applications with the same path conflict only when both workloads resolve to the same
          // host name.
          if (!physicalContainerName.equals(CdUtils.findHostnameforWkld(wkldk, cds))) {
            // appl on a different phys cont. -> ok
            continue;
          }
          Application applsk[] = wkldk.getApplications();
          for (int m = 0; m < applsk.length; m++) {
            Application applk = applsk[m];
            String pathk = applk.getPath();
            boolean sameLoc = pathj.equals(pathk);
            if (!sameLoc) {
              // different paths -> ok
              continue;
            }
            String altnamej[] = appl.getAltNames();
            String altnamek[] = applk.getAltNames();
            // The same path with no alternate names on either side is always a duplicate; when
            // only one side has names, the intersection below is empty and nothing is reported.
            if ((altnamej.length == 0) && (altnamek.length == 0)) {
              // error since same path and they don't have any altnames
              Object args[] = new Object[] { pathj, wklds[i].getName(),
                  wklds[k].getName() };
              errors.add(Utils.getMessageText(MessageKey.VALIDATE_DUPLICATE_APPL, args));
              continue;
            }
            // Only the alternate names shared by both sides are listed; e.g. {a, b} and {b, c}
            // report "b".
            Set conjuctionSet = new HashSet(Arrays.asList(altnamej));
            conjuctionSet.retainAll(new HashSet(Arrays.asList(altnamek)));
            if (conjuctionSet.size() > 0) {
              // there are duplicate altnames
              String listingOfAltnames = joinStrings(conjuctionSet, ", ");
              Object args[] = new Object[] { pathj, wklds[i].getName(),
                  wklds[k].getName(), listingOfAltnames };
              errors.add(Utils.getMessageText(MessageKey.VALIDATE_DUPLICATE_ALTNAME, args));
            }
          } // m
        } // k
      } // j
    } // i
  } // errorApplAmbiguity

  /**
   * If a user name (qualified by the host name when ancestors are needed)
   * belongs to more than one workload, fail.
   */
  public void errorUserAmbiguity() {
    List errors = this.errors;
    ContainerDescriptor cds[] = rdd.getContainerDescriptors();
    MultiMap userMap = new MultiMap();
    for (int i = 0; i < wklds.length; i++) {
      Workload wkldi = wklds[i];
      String name = wkldi.getName();
      String userNames[] = wkldi.getUsers();
      String physicalContainerName;
      // The user name is tied to the host only when the RD needs ancestors, so the same user on
      // different hosts is then not a conflict; otherwise it conflicts across the whole RD.
      if (rdd.needsAncestors()) {
        // if it doesn't have any parent, this name would be ""
        String parentName = CdUtils.findHostnameforWkld(wkldi, cds);
        // A "-" is added only before a nonempty host name, so a workload without a parent uses the
        // bare user name.
        physicalContainerName = (parentName.length() > 0) ? "-" + parentName : "";
      } else
        physicalContainerName = "";
      for (int j = 0; j < userNames.length; j++) {
        String userName = userNames[j];
        String qualifiedUserName = userName + physicalContainerName;
        userMap.put(qualifiedUserName, name);
      } // j
    } // i
      // emit error strings for the ambiguous users
    for (Iterator iter = userMap.keySet().iterator(); iter.hasNext();) {
      String key = (String) iter.next();
      // Keys with one workload are skipped; since the map gets one entry per user and workload, a
      // user listed twice in one workload could count twice if MultiMap keeps duplicates.
      if (userMap.valueSize(key) <= 1) {
        continue;
      }
      String nameStr = joinStrings(userMap.get(key), ", ");
      Object[] args = new Object[] { key, nameStr };
      errors.add(Utils.getMessageText(MessageKey.VALIDATE_DUPLICATE_USER, args));
    }
  }

  /** If any container has a policy leaf having a min>max */
  public void errorPolicyMinLEContainerMax() {
    validateEachContainer(new ValidateExpression() {
      public boolean test(ContainerDescriptor cd, PolicyDescriptor pd) {
        BasicResource max = cd.getMaximum();
        BasicResource min = pd.getMin();
        return min.hasResourceGreaterThan(max, granularity);
      } // test

      public Object[] getCPUArgs(ContainerDescriptor cd, PolicyDescriptor pd) {
        return new Object[] {
            Utils.customFormat("##.##", pd.getMin().get("CPU")),
            Utils.customFormat("##.##", cd.getMaximum().get("CPU")) };
      }
    }, errors, MessageKey.VALIDATE_PD_CD_MIN_ERR);
  }

  /** If any container has a policy leaf having a max<min */
  public void errorPolicyMaxGEContainerMin() {
    validateEachContainer(new ValidateExpression() {
      public boolean test(ContainerDescriptor cd, PolicyDescriptor pd) {
        BasicResource min = cd.getMinimum();
        BasicResource max = pd.getMax();
        return min.hasResourceGreaterThan(max, granularity);
      }

      public Object[] getCPUArgs(ContainerDescriptor cd, PolicyDescriptor pd) {
        return new Object[] {
            Utils.customFormat("##.##", pd.getMax().get("CPU")),
            Utils.customFormat("##.##", cd.getMinimum().get("CPU")) };
      }
    }, errors, MessageKey.VALIDATE_PD_CD_MAX_ERR);
  }

  /** If any container has a policy leaf with owned>max */
  public void errorOwnedLEContainerMax() {
    validateEachContainer(new ValidateExpression() {
      public boolean test(ContainerDescriptor cd, PolicyDescriptor pd) {
        BasicResource max = cd.getMaximum();
        boolean isOB = pd.getType().equals("OwnBorrow");
        return isOB && (pd.getOwned().hasResourceGreaterThan(max, granularity));
      }

      public Object[] getCPUArgs(ContainerDescriptor cd, PolicyDescriptor pd) {
        return new Object[] {
            Utils.customFormat("##.##", pd.getOwned().get("CPU")),
            Utils.customFormat("##.##", cd.getMaximum().get("CPU")) };
      }
    }, errors, MessageKey.VALIDATE_OB_OWN);
  }

  /**
   * Ancestor checks are required when 1) the RD needs ancestors, 2) the RD
   * has ancestors and 3) there is a nonempty array of child cds
   **/
  static boolean ancestorChecksRequired(ResourceDomainDescriptor rd) {
    return ValidateUtils.ancestorChecksRequired(rd);
  }

  /**
   * Ensure that nested partitions are enabled
   */
  static List ancestorCheck03() {
    List errors = new ArrayList();
    if (UiUtils.isNestedPartitionsEnabled() == false) {
      errors.add(Utils.getMessageText(MessageKey.VALIDATE_HIER_DISABLED,
          new Object[] {}));
    }
    return errors;
  }

  /**
   * Get an error list for an RDD that has no ancestors
   * 
   * @param rdd
   */
  static List ancestorCheck01(ResourceDomainDescriptor rdd) {
    return ValidateUtils.valAncestorsPresent(rdd);
  }

  /**
   * Get an error list when rdd has some containers having no common ancestor
   * 
   * @param rdd
   */
  static List ancestorCheck02(ResourceDomainDescriptor rdd) {
    // the same check as the agent's, on findOrphans' groups of siblings
    return ValidateUtils.valCommonAncestor(rdd);
  }

  /**
   * If the ancestor checks are required and enabled, ensure that the Child cd
   * array has a common ancestor.
   */
  public void errorNoCommonAncestor() {
    if (ancestorChecksRequired(rdd)) {
      // The checks run in order and stop at the first that records errors: nested partitions
      // enabled, then ancestors present, then a common ancestor.
      if (!rcdValErrors(ancestorCheck03())
          && !rcdValErrors(ancestorCheck01(rdd))) {
        rcdValErrors(ancestorCheck02(rdd));
      }
    }
  }

  /**
   * If the RD needs ancestors, nested partitions must be enabled.
   **/
  public void errorNoHierarchies() {
    ResourceDomainDescriptor rd = rdd;
    if (rd.needsAncestors()) {
      List list = ancestorCheck03();
      rcdValErrors(list);
    }
  }

  /**
   * Group the CDs by host name and report each host on which more than one
   * container type is found.
   */
  static List hierMultiTypesCheck(ContainerDescriptor[] cds) {
    List errors = new ArrayList();
    MultiMap hostTypeMap = new MultiMap();
    for (int i = 0; i < cds.length; i++) {
      ContainerDescriptor cd = cds[i];
      if (cd == null)
        continue;
      String host = cd.getHostName();
      String type = cd.getType();
      hostTypeMap.put(host, type);
    }
    for (Iterator iter = hostTypeMap.keySet().iterator(); iter.hasNext();) {
      String host = (String) iter.next();
      SortedSet typesSet = new TreeSet();
      typesSet.addAll(hostTypeMap.get(host));
      int typesSetSize = typesSet.size();
      // Types are sorted and de-duplicated, so two CDs of the same type on one host are fine, and
      // the message names only the first two types in alphabetical order.
      if (typesSetSize > 1) {
        String types[] = (String[]) typesSet.toArray(new String[typesSetSize]);
        errors.add(Utils.getMessageText(MessageKey.VALIDATE_HIER_HOST_BAD_COMBO,
            new Object[] { host, types[0], types[1] }));
      }
    }
    return errors;
  }

  static List hierTypeCheck(String type, ResourceDomainDescriptor rd) {
    List errors = new ArrayList();
    ContainerDescriptor[] cds = rd.getContainerDescriptors();
    int cursor = 0;
    while (true) {
      // The search restarts one past each match, so every CD of the given type is reported once;
      // the loop ends when the index is negative.
      cursor = CdUtils.findCdIndexOfType(type, cursor, cds);
      if (cursor < 0)
        break; // loop until done
      errors.add(Utils.getMessageText(MessageKey.VALIDATE_HIER_BAD_TYPE,
          new Object[] { cds[cursor].getHostName(), type }));
      cursor++;
    }
    return errors;
  }

  /**
   * Ensure that 2 container types such as vpar/npar are not found to each have
   * the same hostname.
   **/
  public void errorBadHierarchiesCombos() {
    if (ancestorChecksRequired(rdd)) {
      rcdValErrors( hierMultiTypesCheck(rdd.getContainerDescriptors()));
    }
  }

  /**
   * Report each ancestor nPar whose size is bigger than the total size of its
   * vPar children.
   **/
  static List hierNparCheck(ResourceDomainDescriptor rdd) {
    List errors = new ArrayList();
    ContainerDescriptor cds[] = rdd.getContainerDescriptors();
    ContainerDescriptor acds[] = rdd.getAncestorDescriptors();
    ContainerDescriptor lds[][] = new ContainerDescriptor[][] { cds, acds };
    int cursor = 0;
    while (true) {
      cursor = CdUtils.findCdIndexOfType("npar", cursor, acds);
      if (cursor < 0)
        break; // done
      ContainerDescriptor ncd = acds[cursor];
      // find all of the children of this ancestral container
      ContainerDescriptor[] csubDown = CdUtils.findChildren(ncd, lds);
      // Only an nPar whose first child is a vPar is checked; the children's total CPU is compared
      // with the nPar's size.
      if ((csubDown.length != 0) && (csubDown[0].getType().equals("vpar"))) {
        double afforded = CdUtils.computeCdArraySize(csubDown).get("CPU");
        double parttioned = ncd.getSize().get("CPU");
        boolean overcommitted = parttioned > afforded;
        if (overcommitted) {
          errors.add(Utils.getMessageText(MessageKey.VALIDATE_HIER_NPAR_SIZE,
              new Object[] { ncd.getName(),
                  "" + (parttioned - afforded) }));
        }
      }
      cursor++;
    }
    return (errors);
  }

  /**
   * Warning about partial nPar hierarchies; no check is performed.
   */
  public void warnPartialNpars() {
    if (ancestorChecksRequired(rdd)) {
    }
  }

  /**
   * If any container has a policy leaf with max>resource max
   */
  public void warnContainerMaxGEPolicyMax() {
    validateEachContainer(new ValidateExpression() {
      public boolean test(ContainerDescriptor cd, PolicyDescriptor pd) {
        // Policies with id 5 or 13 that still have the default maximum are skipped, so the default
        // maximum does not raise a warning.
        boolean policyIsDefault = pd.getID() == 5 || pd.getID() == 13;
        boolean policyDefaultMax = pd.getMax().equals(
            PolicyDescriptor.DEFAULT_MAX);
        boolean autoscaleIgnore = policyIsDefault && policyDefaultMax;
        return (autoscaleIgnore) ? false : pd.getMax().hasResourceGreaterThan(
            cd.getMaximum(), granularity);
      }

      public Object[] getCPUArgs(ContainerDescriptor cd, PolicyDescriptor pd) {
        return new Object[] {
            Utils.customFormat("##.##", pd.getMax().get("CPU")),
            Utils.customFormat("##.##", cd.getMaximum().get("CPU")) };
      }
    }, warnings, MessageKey.VALIDATE_PD_CD_MAX_WRN);
  }

  /**
   * If any container has a policy leaf with resource min>min
   */
  public void warnContainerMinLEPolicyMin() {
    validateEachContainer(new ValidateExpression() {
      public boolean test(ContainerDescriptor cd, PolicyDescriptor pd) {
        // special case of "too-low" that we wish to ignore
        boolean policyIsDefault = pd.getID() == 5;
        boolean policyDefaultMin = pd.getMin().equals(
            PolicyDescriptor.DEFAULT_MIN);
        boolean autoscaleIgnore = policyIsDefault && policyDefaultMin;
        return (autoscaleIgnore) ? false : cd.getMinimum().hasResourceGreaterThan(pd.getMin(), granularity);
      }

      public Object[] getCPUArgs(ContainerDescriptor cd, PolicyDescriptor pd) {
        return new Object[] {
            Utils.customFormat("##.##", pd.getMin().get("CPU")),
            Utils.customFormat("##.##", cd.getMinimum().get("CPU")) };
      }
    }, warnings, MessageKey.VALIDATE_PD_CD_MIN_WRN);
  }

  /**
   * If the RD size is not bigger than the sum of policy mins, warn.
   */
  public void warnPolicyMinsLTSRDSize() {
    // This warns when the RD size is at most the policy minimum sum within the granularity margin,
    // which includes the equal case that errorPolicyMinsLESRDSize lets pass.
    if (!rdd.getSize().hasResourceGreaterThan(policyMinSum, granularity)) {
      Object[] args = new Object[] {
          Utils.customFormat("##.##", policyMinSum.get("CPU")),
          Utils.customFormat("##.##", rdd.getSize().get("CPU")), rdd.getName() };
      warnings.add(Utils.getMessageText(MessageKey.VALIDATE_PD_MIN_WRN, args));
    }
  }

}
