/*
 * Holds the fixed set of GuiMessageKey constants the GUI uses as bundle keys, each built once
 * during class initialization from a name string that repeats the field name and an int index,
 * both handed unchanged to BundleKey. No methods are declared; the constants are the whole
 * interface. Static final fields initialize in textual order, so the first use of the class builds
 * all of them from top to bottom. These are object references, not compile-time constants, so
 * other classes read them at run time rather than having them copied in. Indices do not follow
 * declaration order, and numbered families often count downward, so no key's index can be inferred
 * from a neighbour's.
 */
package com.hp.gwlm.ui.res;

import com.hp.gwlm.util.BundleKey;

/**
 * Keys for the GUI message bundle. It has a private constructor,
 * so the only instances are the constants declared here.
 */
public class GuiMessageKey extends BundleKey {
  /**
   * An explicit value keeps the serialization version stable as keys are added. Without it, Java
   * computes one from the class shape, and that shape includes these public static fields, so
   * every new constant would change the computed number. If instances are serialized, changing
   * this value makes streams written under the old one fail to read back with an
   * InvalidClassException.
   */
  private static final long serialVersionUID = -341473942726522047L;

    //////////////////////////////////////////////////////////////
  //
  // Model elements/properties to display to the user
  //
  //////////////////////////////////////////////////////////////

  // tabs
  public static final GuiMessageKey CONFIG_TAB_SRDS_URL = new GuiMessageKey("CONFIG_TAB_SRDS_URL", 993);   //$NON-NLS-1$
  public static final GuiMessageKey CONFIG_TAB_SRDS_ID = new GuiMessageKey("CONFIG_TAB_SRDS_ID", 1068);  //$NON-NLS-1$
  public static final GuiMessageKey CONFIG_TAB_SRDS_TOOLTIP = new GuiMessageKey("CONFIG_TAB_SRDS_TOOLTIP", 981);
  public static final GuiMessageKey CONFIG_TAB_WORKLOADS_URL = new GuiMessageKey("CONFIG_TAB_WORKLOADS_URL", 908);   //$NON-NLS-1$
  public static final GuiMessageKey CONFIG_TAB_WORKLOADS_ID = new GuiMessageKey("CONFIG_TAB_WORKLOADS_ID", 1040);  //$NON-NLS-1$
  public static final GuiMessageKey CONFIG_TAB_WORKLOADS_TOOLTIP = new GuiMessageKey("CONFIG_TAB_WORKLOADS_TOOLTIP", 930);
  /**
   * Indices from neighbouring tabs interleave. POLICIES uses 1167, 1275 and 1179, and ASSOCIATIONS
   * below uses 951, 1185 and 1160, which fall between the SRDS and WORKLOADS values. The number
   * gives no hint of which tab a key belongs to; only the field name groups them.
   */
  public static final GuiMessageKey CONFIG_TAB_POLICIES_URL = new GuiMessageKey("CONFIG_TAB_POLICIES_URL", 1167);   //$NON-NLS-1$
  public static final GuiMessageKey CONFIG_TAB_POLICIES_ID = new GuiMessageKey("CONFIG_TAB_POLICIES_ID", 1275);  //$NON-NLS-1$
  public static final GuiMessageKey CONFIG_TAB_POLICIES_TOOLTIP = new GuiMessageKey("CONFIG_TAB_POLICIES_TOOLTIP", 1179);
  public static final GuiMessageKey CONFIG_TAB_ASSOCIATIONS_URL = new GuiMessageKey("CONFIG_TAB_ASSOCIATIONS_URL", 951);   //$NON-NLS-1$
  public static final GuiMessageKey CONFIG_TAB_ASSOCIATIONS_ID = new GuiMessageKey("CONFIG_TAB_ASSOCIATIONS_ID", 1185);  //$NON-NLS-1$
  public static final GuiMessageKey CONFIG_TAB_ASSOCIATIONS_TOOLTIP = new GuiMessageKey("CONFIG_TAB_ASSOCIATIONS_TOOLTIP", 1160);

  // tab help text
  public static final GuiMessageKey CONFIG_HELP_POLICIES = new GuiMessageKey("CONFIG_HELP_POLICIES", 920);
  public static final GuiMessageKey CONFIG_HELP_ASSOCIATIONS = new GuiMessageKey("CONFIG_HELP_ASSOCIATIONS", 968);
  public static final GuiMessageKey CONFIG_HELP_ASSOCIATIONS_NEW = new GuiMessageKey("CONFIG_HELP_ASSOCIATIONS_NEW", 1053);
  public static final GuiMessageKey CONFIG_HELP_ASSOCIATIONS_EDIT = new GuiMessageKey("CONFIG_HELP_ASSOCIATIONS_EDIT", 1228);
  public static final GuiMessageKey CONFIG_HELP_SRDS_EDIT = new GuiMessageKey("CONFIG_HELP_SRDS_EDIT", 1270);
  public static final GuiMessageKey CONFIG_HELP_WORKLOADS = new GuiMessageKey("CONFIG_HELP_WORKLOADS", 1290);
    
  // Workloads Details text
  public static final GuiMessageKey WDT_TABLE_HEADER_WORKLOAD = new GuiMessageKey("WDT_TABLE_HEADER_WORKLOAD", 875);
  public static final GuiMessageKey WDT_TABLE_HEADER_POLICY = new GuiMessageKey("WDT_TABLE_HEADER_POLICY", 1005);
  public static final GuiMessageKey WDT_TABLE_HEADER_HOSTNAME = new GuiMessageKey("WDT_TABLE_HEADER_HOSTNAME", 912);
  public static final GuiMessageKey WDT_TABLE_HEADER_TYPE = new GuiMessageKey("WDT_TABLE_HEADER_TYPE", 1142);
  public static final GuiMessageKey WDT_TABLE_HEADER_SIZE = new GuiMessageKey("WDT_TABLE_HEADER_SIZE", 857);
  public static final GuiMessageKey WDT_TABLE_EMPTY_MSG = new GuiMessageKey("WDT_TABLE_EMPTY_MSG", 1247);
    
  // Hosts Table text
  public static final GuiMessageKey HST_TABLE_HEADER_HOSTNAME = new GuiMessageKey("HST_TABLE_HEADER_HOSTNAME", 997);
  public static final GuiMessageKey HST_TABLE_HEADER_STATE = new GuiMessageKey("HST_TABLE_HEADER_STATE", 1225);
  public static final GuiMessageKey HST_TABLE_HEADER_MEMBERS = new GuiMessageKey("HST_TABLE_HEADER_MEMBERS", 1173);
  public static final GuiMessageKey HST_TABLE_HEADER_SRD = new GuiMessageKey("HST_TABLE_HEADER_SRD", 911);
  public static final GuiMessageKey HST_TABLE_EMPTY_MSG = new GuiMessageKey("HST_TABLE_EMPTY_MSG", 1112);
    
  // SRDs table text
  public static final GuiMessageKey SRDS_EDIT_LABEL = new GuiMessageKey("SRDS_EDIT_LABEL", 1091);
  /**
   * The column-name keys are numbered 1 to 5 by suffix, but their indices run the other way with a
   * gap: 923, 922, 921, 919, 918. A formula such as 924 minus the suffix works for 1, 2 and 3 but
   * gives 920 for suffix 4, where the real index is 919. Neither the name nor the index can be
   * computed from the other, so a loop over columns must refer to the fields themselves.
   */
  public static final GuiMessageKey SRDS_TM_COLNAME_1 = new GuiMessageKey("SRDS_TM_COLNAME_1", 923);  //$NON-NLS-1$
  public static final GuiMessageKey SRDS_TM_COLNAME_2 = new GuiMessageKey("SRDS_TM_COLNAME_2", 922);  //$NON-NLS-1$
  public static final GuiMessageKey SRDS_TM_COLNAME_3 = new GuiMessageKey("SRDS_TM_COLNAME_3", 921);  //$NON-NLS-1$
  public static final GuiMessageKey SRDS_TM_COLNAME_4 = new GuiMessageKey("SRDS_TM_COLNAME_4", 919);  //$NON-NLS-1$
  public static final GuiMessageKey SRDS_TM_COLNAME_5 = new GuiMessageKey("SRDS_TM_COLNAME_5", 918);  //$NON-NLS-1$
  public static final GuiMessageKey SRDS_NAME_LABEL = new GuiMessageKey("SRDS_NAME_LABEL", 1062);
  public static final GuiMessageKey SRDS_STATE_LABEL = new GuiMessageKey("SRDS_STATE_LABEL", 992);
  public static final GuiMessageKey SRDS_MODE_LABEL = new GuiMessageKey("SRDS_MODE_LABEL", 1204);
  public static final GuiMessageKey SRDS_TICAP_LABEL = new GuiMessageKey("SRDS_TICAP_LABEL", 822);
  public static final GuiMessageKey SRDS_INTERVAL_LABEL = new GuiMessageKey("SRDS_INTERVAL_LABEL", 874);
  /**
   * Both ALL_HOSTNAMES keys carry the NON-NLS marker, including the TOOLTIP one, whereas the tab
   * TOOLTIP keys near the top do not. The marker is only a comment for tooling and has no effect
   * on the constant's name or index.
   */
  public static final GuiMessageKey SRDS_ALL_HOSTNAMES_TAG_ID = new GuiMessageKey("SRDS_ALL_HOSTNAMES_TAG_ID", 1011);  //$NON-NLS-1$
  public static final GuiMessageKey SRDS_ALL_HOSTNAMES_TAG_TOOLTIP = new GuiMessageKey("SRDS_ALL_HOSTNAMES_TAG_TOOLTIP", 1141);  //$NON-NLS-1$
  public static final GuiMessageKey SRDS_TOP_LINK = new GuiMessageKey("SRDS_TOP_LINK", 1034);
  public static final GuiMessageKey SRDS_TOP_ID = new GuiMessageKey("SRDS_TOP_ID", 925);
  /**
   * The SRD dialog has its own button keys, for example OK at 954 and CANCEL at 1287. The policies
   * and events screens declare separate OK keys further down, POLICIES_BUTTON_OK_LABEL at 788 and
   * EVENTS_BUTTON_OK_LABEL at 1003, so no button key here is shared with those screens.
   */
  public static final GuiMessageKey SRDS_BUTTON_APPLY_LABEL = new GuiMessageKey("SRDS_BUTTON_APPLY_LABEL", 1097);
  public static final GuiMessageKey SRDS_BUTTON_OK_LABEL = new GuiMessageKey("SRDS_BUTTON_OK_LABEL", 954);
  public static final GuiMessageKey SRDS_BUTTON_CANCEL_LABEL = new GuiMessageKey("SRDS_BUTTON_CANCEL_LABEL", 1287);
  public static final GuiMessageKey SRDS_BUTTON_NEW_LABEL = new GuiMessageKey("SRDS_BUTTON_NEW_LABEL", 943);
  public static final GuiMessageKey SRDS_BUTTON_EDIT_LABEL = new GuiMessageKey("SRDS_BUTTON_EDIT_LABEL", 1151);
  public static final GuiMessageKey SRDS_BUTTON_DELETE_LABEL = new GuiMessageKey("SRDS_BUTTON_DELETE_LABEL", 1219);
  public static final GuiMessageKey SRDS_REQUIRED_LABEL = new GuiMessageKey("SRDS_REQUIRED_LABEL", 1239);
  /**
   * Deploy and undeploy states (1130 and 861) and managed and advisory modes (1046 and 1066) have
   * their own keys here. The same words appear again as separate pairs under SDT_PROP_SRD_ and
   * VCM_SRD_CHANGE_ further down. None of these pairs is derived from another, so adding a state
   * or mode means adding a constant to each family that should show it.
   */
  public static final GuiMessageKey SRDS_STATE_DEPLOY_LABEL = new GuiMessageKey("SRDS_STATE_DEPLOY_LABEL", 1130);
  public static final GuiMessageKey SRDS_STATE_UNDEPLOY_LABEL = new GuiMessageKey("SRDS_STATE_UNDEPLOY_LABEL", 861);
  public static final GuiMessageKey SRDS_MODE_MANAGED_LABEL = new GuiMessageKey("SRDS_MODE_MANAGED_LABEL", 1046);
  public static final GuiMessageKey SRDS_MODE_ADVISORY_LABEL = new GuiMessageKey("SRDS_MODE_ADVISORY_LABEL", 1066);
  public static final GuiMessageKey SRDS_STATE_NOTE = new GuiMessageKey("SRDS_STATE_NOTE", 1222);
  public static final GuiMessageKey SRDS_MODE_NOTE = new GuiMessageKey("SRDS_MODE_NOTE", 1240);
  /**
   * Among the NOTE keys in this block, only TYPE_NOTE carries the NON-NLS marker, as does
   * SRDS_CANNOT_FIND a few lines below; the other notes carry none.
   */
  public static final GuiMessageKey SRDS_TYPE_NOTE = new GuiMessageKey("SRDS_TYPE_NOTE", 1187);  //$NON-NLS-1$
  public static final GuiMessageKey SRDS_TICAP_NOTE = new GuiMessageKey("SRDS_TICAP_NOTE", 1101);
  public static final GuiMessageKey SRDS_INTERVAL_NOTE = new GuiMessageKey("SRDS_INTERVAL_NOTE", 991);
  public static final GuiMessageKey SRDS_CANNOT_FIND = new GuiMessageKey("SRDS_CANNOT_FIND", 1230);  //$NON-NLS-1$
  public static final GuiMessageKey SRDS_SRD_NOTE = new GuiMessageKey("SRDS_SRD_NOTE", 1029);
    
  // Workloads table text
  public static final GuiMessageKey WORKLOADS_SUBTITLE_EDIT_LABEL =
        new GuiMessageKey("WORKLOADS_SUBTITLE_EDIT_LABEL", 859);
  /**
   * Declared across two lines like the EDIT subtitle just above it; the line break does not change
   * the constant. EDIT uses 859 and NEW uses 898, so the two subtitles are not adjacent in index.
   */
  public static final GuiMessageKey WORKLOADS_SUBTITLE_NEW_LABEL =
        new GuiMessageKey("WORKLOADS_SUBTITLE_NEW_LABEL", 898);
  /**
   * Five managed-workload columns with indices 940, 939, 938, 936, 934. The steps between
   * neighbours are 1, 1, 2, 2, so, as with the SRD columns, the index cannot be worked out from
   * the suffix.
   */
  public static final GuiMessageKey MANAGED_WKLD_TM_COLNAME_1 = new GuiMessageKey("MANAGED_WKLD_TM_COLNAME_1", 940);  //$NON-NLS-1$
  public static final GuiMessageKey MANAGED_WKLD_TM_COLNAME_2 = new GuiMessageKey("MANAGED_WKLD_TM_COLNAME_2", 939);  //$NON-NLS-1$
  public static final GuiMessageKey MANAGED_WKLD_TM_COLNAME_3 = new GuiMessageKey("MANAGED_WKLD_TM_COLNAME_3", 938);  //$NON-NLS-1$
  public static final GuiMessageKey MANAGED_WKLD_TM_COLNAME_4 = new GuiMessageKey("MANAGED_WKLD_TM_COLNAME_4", 936);  //$NON-NLS-1$
  public static final GuiMessageKey MANAGED_WKLD_TM_COLNAME_5 = new GuiMessageKey("MANAGED_WKLD_TM_COLNAME_5", 934);  //$NON-NLS-1$
  /**
   * Unmanaged-workload columns (844, 843) and application columns (873, 871) follow the same
   * downward numbering, the latter with a gap of 2, but each family has its own unrelated starting
   * value.
   */
  public static final GuiMessageKey UNMANAGED_WKLD_TM_COLNAME_1 = new GuiMessageKey("UNMANAGED_WKLD_TM_COLNAME_1", 844);  //$NON-NLS-1$
  public static final GuiMessageKey UNMANAGED_WKLD_TM_COLNAME_2 = new GuiMessageKey("UNMANAGED_WKLD_TM_COLNAME_2", 843);  //$NON-NLS-1$
  public static final GuiMessageKey WORKLOAD_APP_TM_COLNAME_1 = new GuiMessageKey("WORKLOAD_APP_TM_COLNAME_1", 873);  //$NON-NLS-1$
  public static final GuiMessageKey WORKLOAD_APP_TM_COLNAME_2 = new GuiMessageKey("WORKLOAD_APP_TM_COLNAME_2", 871);  //$NON-NLS-1$
  public static final GuiMessageKey WORKLOADS_TOP_LINK = new GuiMessageKey("WORKLOADS_TOP_LINK", 778);
  public static final GuiMessageKey WORKLOADS_TOP_ID = new GuiMessageKey("WORKLOADS_TOP_ID", 1083);
  /**
   * Workload buttons use their own keys; DELETE here is 794, while the SRD and policy DELETE keys
   * are 1219 and 892. The two LIST keys, add at 913 and remove at 1006, are distinct from the ADD
   * and DELETE buttons above them.
   */
  public static final GuiMessageKey WORKLOADS_BUTTON_ADD_LABEL = new GuiMessageKey("WORKLOADS_BUTTON_ADD_LABEL", 1153);
  public static final GuiMessageKey WORKLOADS_BUTTON_MODIFY_LABEL = new GuiMessageKey("WORKLOADS_BUTTON_MODIFY_LABEL", 1280);
  public static final GuiMessageKey WORKLOADS_BUTTON_DELETE_LABEL = new GuiMessageKey("WORKLOADS_BUTTON_DELETE_LABEL", 794);
  public static final GuiMessageKey WORKLOADS_BUTTON_LISTADD_LABEL = new GuiMessageKey("WORKLOADS_BUTTON_LISTADD_LABEL", 913);
  public static final GuiMessageKey WORKLOADS_BUTTON_LISTREMOVE_LABEL = new GuiMessageKey("WORKLOADS_BUTTON_LISTREMOVE_LABEL", 1006);
  public static final GuiMessageKey WORKLOADS_REQUIRED_LABEL = new GuiMessageKey("WORKLOADS_REQUIRED_LABEL", 1237);
  /**
   * The VPAR and PSET_FSS notes here (980 and 1013) have counterparts in the remove-workload block
   * (975 and 1031). Those are different constants, so changing one set leaves the other untouched.
   */
  public static final GuiMessageKey WORKLOADS_VPAR_NOTE = new GuiMessageKey("WORKLOADS_VPAR_NOTE", 980);
  public static final GuiMessageKey WORKLOADS_PSET_FSS_NOTE = new GuiMessageKey("WORKLOADS_PSET_FSS_NOTE", 1013);
  /**
   * Seven workload columns, with indices running downward from 807 to 797 and gaps after the
   * third, fifth and sixth: 807, 806, 805, 803, 802, 800, 797. Any code that maps a column number
   * to a key needs all seven fields listed out.
   */
  public static final GuiMessageKey WORKLOAD_TM_COLNAME_1 = new GuiMessageKey("WORKLOAD_TM_COLNAME_1", 807);  //$NON-NLS-1$
  public static final GuiMessageKey WORKLOAD_TM_COLNAME_2 = new GuiMessageKey("WORKLOAD_TM_COLNAME_2", 806);  //$NON-NLS-1$
  public static final GuiMessageKey WORKLOAD_TM_COLNAME_3 = new GuiMessageKey("WORKLOAD_TM_COLNAME_3", 805);  //$NON-NLS-1$
  public static final GuiMessageKey WORKLOAD_TM_COLNAME_4 = new GuiMessageKey("WORKLOAD_TM_COLNAME_4", 803);  //$NON-NLS-1$
  public static final GuiMessageKey WORKLOAD_TM_COLNAME_5 = new GuiMessageKey("WORKLOAD_TM_COLNAME_5", 802);  //$NON-NLS-1$
  public static final GuiMessageKey WORKLOAD_TM_COLNAME_6 = new GuiMessageKey("WORKLOAD_TM_COLNAME_6", 800);  //$NON-NLS-1$
  public static final GuiMessageKey WORKLOAD_TM_COLNAME_7 = new GuiMessageKey("WORKLOAD_TM_COLNAME_7", 797);  //$NON-NLS-1$
    
  // Policies table text
  public static final GuiMessageKey POLICIES_SUBTITLE_EDIT_LABEL =
        new GuiMessageKey("POLICIES_SUBTITLE_EDIT_LABEL", 974);
  /**
   * NEW subtitle at 1105 versus EDIT at 974; like the workload subtitles, the pair shares a prefix
   * but not an index range.
   */
  public static final GuiMessageKey POLICIES_SUBTITLE_NEW_LABEL =
        new GuiMessageKey("POLICIES_SUBTITLE_NEW_LABEL", 1105);
  public static final GuiMessageKey POLICIES_TOP_LINK = new GuiMessageKey("POLICIES_TOP_LINK", 933);
  public static final GuiMessageKey POLICIES_TOP_ID = new GuiMessageKey("POLICIES_TOP_ID", 868);
  /**
   * Eight policy buttons: NEW 855, EDIT 949, DELETE 892, APPLY 835, OK 788, MORE 1161, FEWER 1195
   * and CANCEL 964. MORE and FEWER exist only in this block; no other screen's button set declares
   * them.
   */
  public static final GuiMessageKey POLICIES_BUTTON_NEW_LABEL = new GuiMessageKey("POLICIES_BUTTON_NEW_LABEL", 855);
  public static final GuiMessageKey POLICIES_BUTTON_EDIT_LABEL = new GuiMessageKey("POLICIES_BUTTON_EDIT_LABEL", 949);
  public static final GuiMessageKey POLICIES_BUTTON_DELETE_LABEL = new GuiMessageKey("POLICIES_BUTTON_DELETE_LABEL", 892);
  public static final GuiMessageKey POLICIES_BUTTON_APPLY_LABEL = new GuiMessageKey("POLICIES_BUTTON_APPLY_LABEL", 835);
  public static final GuiMessageKey POLICIES_BUTTON_OK_LABEL = new GuiMessageKey("POLICIES_BUTTON_OK_LABEL", 788);
  public static final GuiMessageKey POLICIES_BUTTON_MORE_LABEL = new GuiMessageKey("POLICIES_BUTTON_MORE_LABEL", 1161);
  public static final GuiMessageKey POLICIES_BUTTON_FEWER_LABEL = new GuiMessageKey("POLICIES_BUTTON_FEWER_LABEL", 1195);
  public static final GuiMessageKey POLICIES_BUTTON_CANCEL_LABEL = new GuiMessageKey("POLICIES_BUTTON_CANCEL_LABEL", 964);
  public static final GuiMessageKey POLICIES_NAME_LABEL = new GuiMessageKey("POLICIES_NAME_LABEL", 929);
  public static final GuiMessageKey POLICIES_TYPE_LABEL = new GuiMessageKey("POLICIES_TYPE_LABEL", 1202);
  public static final GuiMessageKey POLICIES_WEIGHT_CB_LABEL = new GuiMessageKey("POLICIES_WEIGHT_CB_LABEL", 1277);
  public static final GuiMessageKey POLICIES_REQUIRED_LABEL = new GuiMessageKey("POLICIES_REQUIRED_LABEL", 1198);
  public static final GuiMessageKey POLICIES_TYPE_LINK = new GuiMessageKey("POLICIES_TYPE_LINK", 790);
  /**
   * Four policy-type labels: UTILIZATION 779, CUSTOM 1252, FIXED 831, OWNBORROW 1244. The
   * INITCONFIG_POLICY_*_NOTE keys further down cover the same four names at 1139, 1131, 972 and
   * 1143. The two sets are independent constants, so a further type would need a constant in each.
   */
  public static final GuiMessageKey POLICIES_TYPE_UTILIZATION_LABEL = new GuiMessageKey("POLICIES_TYPE_UTILIZATION_LABEL", 779);
  public static final GuiMessageKey POLICIES_TYPE_CUSTOM_LABEL = new GuiMessageKey("POLICIES_TYPE_CUSTOM_LABEL", 1252);
  public static final GuiMessageKey POLICIES_TYPE_FIXED_LABEL = new GuiMessageKey("POLICIES_TYPE_FIXED_LABEL", 831);
  public static final GuiMessageKey POLICIES_TYPE_OWNBORROW_LABEL = new GuiMessageKey("POLICIES_TYPE_OWNBORROW_LABEL", 1244);
  /**
   * The single LINK_CLOSE key has no NON-NLS marker, while the eleven LINK_OPEN keys below all
   * carry one.
   */
  public static final GuiMessageKey POLICIES_LINK_CLOSE = new GuiMessageKey("POLICIES_LINK_CLOSE", 878);
  public static final GuiMessageKey POLICIES_FIXED_CPU_LABEL = new GuiMessageKey("POLICIES_FIXED_CPU_LABEL", 785);
  public static final GuiMessageKey POLICIES_OWNED_CPU_LABEL = new GuiMessageKey("POLICIES_OWNED_CPU_LABEL", 1007);
  public static final GuiMessageKey POLICIES_MINIMUM_CPU_LABEL = new GuiMessageKey("POLICIES_MINIMUM_CPU_LABEL", 952);
  public static final GuiMessageKey POLICIES_MAXIMUM_CPU_LABEL = new GuiMessageKey("POLICIES_MAXIMUM_CPU_LABEL", 1102);
  public static final GuiMessageKey POLICIES_METRIC_LABEL = new GuiMessageKey("POLICIES_METRIC_LABEL", 1215);
  public static final GuiMessageKey POLICIES_GOAL_CPU_LABEL = new GuiMessageKey("POLICIES_GOAL_CPU_LABEL", 866);
  public static final GuiMessageKey POLICIES_PROPORTIONALITY_LABEL = new GuiMessageKey("POLICIES_PROPORTIONALITY_LABEL", 1099);
  /**
   * This run of eleven LINK_OPEN keys covers CONVRATE, METRIC, GOAL, OWNED, MINIMUM, MAXIMUM,
   * TARGET, PROPORTIONALITY, PRIORITY, WEIGHT and WEIGHT_CB. All of them carry the NON-NLS marker,
   * and their indices are scattered from 786 to 1266.
   */
  public static final GuiMessageKey POLICIES_CONVRATE_LINK_OPEN = new GuiMessageKey("POLICIES_CONVRATE_LINK_OPEN", 1175);  //$NON-NLS-1$
  public static final GuiMessageKey POLICIES_METRIC_LINK_OPEN = new GuiMessageKey("POLICIES_METRIC_LINK_OPEN", 786);  //$NON-NLS-1$
  public static final GuiMessageKey POLICIES_GOAL_LINK_OPEN = new GuiMessageKey("POLICIES_GOAL_LINK_OPEN", 867);  //$NON-NLS-1$
  public static final GuiMessageKey POLICIES_OWNED_LINK_OPEN = new GuiMessageKey("POLICIES_OWNED_LINK_OPEN", 1178);  //$NON-NLS-1$
  public static final GuiMessageKey POLICIES_MINIMUM_LINK_OPEN = new GuiMessageKey("POLICIES_MINIMUM_LINK_OPEN", 1127);  //$NON-NLS-1$
  public static final GuiMessageKey POLICIES_MAXIMUM_LINK_OPEN = new GuiMessageKey("POLICIES_MAXIMUM_LINK_OPEN", 1266);  //$NON-NLS-1$
  public static final GuiMessageKey POLICIES_TARGET_LINK_OPEN = new GuiMessageKey("POLICIES_TARGET_LINK_OPEN", 872);  //$NON-NLS-1$
  public static final GuiMessageKey POLICIES_PROPORTIONALITY_LINK_OPEN = new GuiMessageKey("POLICIES_PROPORTIONALITY_LINK_OPEN", 815);  //$NON-NLS-1$
  public static final GuiMessageKey POLICIES_PRIORITY_LINK_OPEN = new GuiMessageKey("POLICIES_PRIORITY_LINK_OPEN", 1133);  //$NON-NLS-1$
  public static final GuiMessageKey POLICIES_WEIGHT_LINK_OPEN = new GuiMessageKey("POLICIES_WEIGHT_LINK_OPEN", 801);  //$NON-NLS-1$
  public static final GuiMessageKey POLICIES_WEIGHT_CB_LINK_OPEN = new GuiMessageKey("POLICIES_WEIGHT_CB_LINK_OPEN", 1212);  //$NON-NLS-1$
  /**
   * The NOTE keys repeat all eleven LINK_OPEN names and add TYPE and FIXED_CPU. The pairing is by
   * name only: the METRIC link key is 786 and the METRIC note is 877. FIXED_CPU_NOTE at 836 and
   * OWNED_NOTE at 837 happen to be adjacent.
   */
  public static final GuiMessageKey POLICIES_PRIORITY_NOTE = new GuiMessageKey("POLICIES_PRIORITY_NOTE", 826);
  public static final GuiMessageKey POLICIES_TYPE_NOTE = new GuiMessageKey("POLICIES_TYPE_NOTE", 1092);
  public static final GuiMessageKey POLICIES_METRIC_NOTE = new GuiMessageKey("POLICIES_METRIC_NOTE", 877);
  public static final GuiMessageKey POLICIES_CONVRATE_NOTE = new GuiMessageKey("POLICIES_CONVRATE_NOTE", 1158);
  public static final GuiMessageKey POLICIES_FIXED_CPU_NOTE = new GuiMessageKey("POLICIES_FIXED_CPU_NOTE", 836);
  public static final GuiMessageKey POLICIES_OWNED_NOTE = new GuiMessageKey("POLICIES_OWNED_NOTE", 837);
  public static final GuiMessageKey POLICIES_MINIMUM_NOTE = new GuiMessageKey("POLICIES_MINIMUM_NOTE", 1156);
  public static final GuiMessageKey POLICIES_MAXIMUM_NOTE = new GuiMessageKey("POLICIES_MAXIMUM_NOTE", 979);
  public static final GuiMessageKey POLICIES_TARGET_NOTE = new GuiMessageKey("POLICIES_TARGET_NOTE", 948);
  public static final GuiMessageKey POLICIES_PROPORTIONALITY_NOTE = new GuiMessageKey("POLICIES_PROPORTIONALITY_NOTE", 1186);
  public static final GuiMessageKey POLICIES_WEIGHT_NOTE = new GuiMessageKey("POLICIES_WEIGHT_NOTE", 1108);  
  public static final GuiMessageKey POLICIES_WEIGHT_CB_NOTE = new GuiMessageKey("POLICIES_WEIGHT_CB_NOTE", 795);
  public static final GuiMessageKey POLICIES_GOAL_NOTE = new GuiMessageKey("POLICIES_GOAL_NOTE", 1176);
    
  // Assoc table text
  public static final GuiMessageKey ASSOCIATION_TM_COLNAME_1 = new GuiMessageKey("ASSOCIATION_TM_COLNAME_1", 1216);  //$NON-NLS-1$
  public static final GuiMessageKey ASSOCIATION_TM_COLNAME_2 = new GuiMessageKey("ASSOCIATION_TM_COLNAME_2", 1214);  //$NON-NLS-1$
  public static final GuiMessageKey ASSOCIATION_TM_COLNAME_3 = new GuiMessageKey("ASSOCIATION_TM_COLNAME_3", 1213);  //$NON-NLS-1$
  public static final GuiMessageKey ASSOCIATION_TM_COLNAME_4 = new GuiMessageKey("ASSOCIATION_TM_COLNAME_4", 1210);  //$NON-NLS-1$

  // Usage Chart text
  public static final GuiMessageKey GRAPH_ITEM_SIZE = new GuiMessageKey("GRAPH_ITEM_SIZE", 823);
  public static final GuiMessageKey GRAPH_ITEM_MEASURED_SIZE = new GuiMessageKey("GRAPH_ITEM_MEASURED_SIZE", 1190);
  public static final GuiMessageKey GRAPH_ITEM_MEASURED_UTIL = new GuiMessageKey("GRAPH_ITEM_MEASURED_UTIL", 783);
  public static final GuiMessageKey GRAPH_ITEM_REQ_SIZE = new GuiMessageKey("GRAPH_ITEM_REQ_SIZE", 1166);
  public static final GuiMessageKey GRAPH_ITEM_EFF_POL_MIN = new GuiMessageKey("GRAPH_ITEM_EFF_POL_MIN", 942);
  public static final GuiMessageKey GRAPH_ITEM_COMP_MIN = new GuiMessageKey("GRAPH_ITEM_COMP_MIN", 1065);
  public static final GuiMessageKey GRAPH_ITEM_TARGET_SIZE = new GuiMessageKey("GRAPH_ITEM_TARGET_SIZE", 791);
  public static final GuiMessageKey GRAPH_ITEM_TARGET_UTIL = new GuiMessageKey("GRAPH_ITEM_TARGET_UTIL", 891);
  public static final GuiMessageKey GRAPH_ITEM_EFF_POL_MAX = new GuiMessageKey("GRAPH_ITEM_EFF_POL_MAX", 1115);
  public static final GuiMessageKey GRAPH_ITEM_COMP_MAX = new GuiMessageKey("GRAPH_ITEM_COMP_MAX", 1238);
  public static final GuiMessageKey GRAPH_ITEM_ALLOCATION = new GuiMessageKey("GRAPH_ITEM_ALLOCATION", 1087);
  public static final GuiMessageKey GRAPH_ITEM_CONSUMPTION = new GuiMessageKey("GRAPH_ITEM_CONSUMPTION", 928);
  public static final GuiMessageKey GRAPH_ITEM_UTIL = new GuiMessageKey("GRAPH_ITEM_UTIL", 917);
  public static final GuiMessageKey GRAPH_ITEM_MEASURED_CUSTOM = new GuiMessageKey("GRAPH_ITEM_MEASURED_CUSTOM", 1155);
  public static final GuiMessageKey GRAPH_ITEM_TARGET_CUSTOM = new GuiMessageKey("GRAPH_ITEM_TARGET_CUSTOM", 1236);

  // Events Table text
  public static final GuiMessageKey EVENTS_SUBTITLE_LABEL =
        new GuiMessageKey("EVENTS_SUBTITLE_LABEL", 1265);
  /**
   * Unlike the column families above, these three headings have indices that neither rise nor fall
   * steadily: 935, 879, 1199. All three carry the NON-NLS marker.
   */
  public static final GuiMessageKey EVENTS_TABLE_HEADING1_LABEL = new GuiMessageKey("EVENTS_TABLE_HEADING1_LABEL", 935);  //$NON-NLS-1$
  public static final GuiMessageKey EVENTS_TABLE_HEADING2_LABEL = new GuiMessageKey("EVENTS_TABLE_HEADING2_LABEL", 879);  //$NON-NLS-1$
  public static final GuiMessageKey EVENTS_TABLE_HEADING3_LABEL = new GuiMessageKey("EVENTS_TABLE_HEADING3_LABEL", 1199);  //$NON-NLS-1$
  public static final GuiMessageKey EVENTS_TOP_LINK = new GuiMessageKey("EVENTS_TOP_LINK", 1138);
  public static final GuiMessageKey EVENTS_TOP_ID = new GuiMessageKey("EVENTS_TOP_ID", 1232);
  public static final GuiMessageKey EVENTS_BUTTON_RESET_LABEL = new GuiMessageKey("EVENTS_BUTTON_RESET_LABEL", 1183);
  public static final GuiMessageKey EVENTS_BUTTON_OK_LABEL = new GuiMessageKey("EVENTS_BUTTON_OK_LABEL", 1003);
  /**
   * Four event-type labels: INFORMATIONAL 1030, MINOR 856, MAJOR 1284, CRITICAL 1126. The
   * VIEW_SUMMARIES notes further down use NORMAL and UNKNOWN where this set has INFORMATIONAL, so
   * the two families do not line up one for one.
   */
  public static final GuiMessageKey EVENTS_TYPE_INFORMATIONAL_LABEL = new GuiMessageKey("EVENTS_TYPE_INFORMATIONAL_LABEL", 1030);
  public static final GuiMessageKey EVENTS_TYPE_MINOR_LABEL = new GuiMessageKey("EVENTS_TYPE_MINOR_LABEL", 856);
  public static final GuiMessageKey EVENTS_TYPE_MAJOR_LABEL = new GuiMessageKey("EVENTS_TYPE_MAJOR_LABEL", 1284);
  public static final GuiMessageKey EVENTS_TYPE_CRITICAL_LABEL = new GuiMessageKey("EVENTS_TYPE_CRITICAL_LABEL", 1126);
  public static final GuiMessageKey EVENTS_TYPE_NOTE = new GuiMessageKey("EVENTS_TYPE_NOTE", 812);
  /**
   * This is the only key outside the heading and link runs in the events block that carries the
   * NON-NLS marker.
   */
  public static final GuiMessageKey EVENTS_SUBTITLE_COMMENT_LABEL = new GuiMessageKey("EVENTS_SUBTITLE_COMMENT_LABEL", 865);  //$NON-NLS-1$

  //////////////////////////////////////////////////////////////
  //
  // Everything else
  // including status and error messages
  //
  //////////////////////////////////////////////////////////////
  // VMS table text
  public static final GuiMessageKey VMS_TITLE = new GuiMessageKey("VMS_TITLE", 1118);
  public static final GuiMessageKey VMS_HOSTNAME = new GuiMessageKey("VMS_HOSTNAME", 1257);
  public static final GuiMessageKey VMS_VMNAME = new GuiMessageKey("VMS_VMNAME", 1165);
  public static final GuiMessageKey VMS_STATE = new GuiMessageKey("VMS_STATE", 1279);
  public static final GuiMessageKey VMS_STATE_STARTED = new GuiMessageKey("VMS_STATE_STARTED", 1027);
  public static final GuiMessageKey VMS_STATE_STOPPED = new GuiMessageKey("VMS_STATE_STOPPED", 887);
  public static final GuiMessageKey VMS_NO_VMS = new GuiMessageKey("VMS_NO_VMS", 838);

  // SWP Text
  public static final GuiMessageKey SWP_TAB_HOSTS = new GuiMessageKey("SWP_TAB_HOSTS", 996);
  public static final GuiMessageKey SWP_TAB_WORKLOADS = new GuiMessageKey("SWP_TAB_WORKLOADS", 1196);
  public static final GuiMessageKey SWP_TAB_NAME = new GuiMessageKey("SWP_TAB_NAME", 910);
  public static final GuiMessageKey SWP_TITLE = new GuiMessageKey("SWP_TITLE", 932);
  public static final GuiMessageKey SWP_SUBTITLE = new GuiMessageKey("SWP_SUBTITLE", 1159);
  public static final GuiMessageKey SWP_REMOVE_NOTE = new GuiMessageKey("SWP_REMOVE_NOTE", 849);
  /**
   * This notice comes in three keys, START 973, LINK 793 and END 839. The home-page counterpart
   * further down has only START and END, with no LINK key.
   */
  public static final GuiMessageKey SWP_NOT_SECURE_START = new GuiMessageKey("SWP_NOT_SECURE_START", 973);
  public static final GuiMessageKey SWP_NOT_SECURE_LINK = new GuiMessageKey("SWP_NOT_SECURE_LINK", 793);  
  public static final GuiMessageKey SWP_NOT_SECURE_END = new GuiMessageKey("SWP_NOT_SECURE_END", 839);
  public static final GuiMessageKey SWP_FSS_NOTE = new GuiMessageKey("SWP_FSS_NOTE", 780);
  /**
   * These two error keys (1297 and 1154) and the force hint below (1021) are ordinary constants;
   * nothing here marks them as errors apart from their names.
   */
  public static final GuiMessageKey SWP_ERROR_NO_HOSTS = new GuiMessageKey("SWP_ERROR_NO_HOSTS", 1297);
  public static final GuiMessageKey SWP_ERROR_NO_SELECTION = new GuiMessageKey("SWP_ERROR_NO_SELECTION", 1154);  
  public static final GuiMessageKey SWP_TRY_FORCE = new GuiMessageKey("SWP_TRY_FORCE", 1021);  
  public static final GuiMessageKey SWP_POLICY_NOTES = new GuiMessageKey("SWP_POLICY_NOTES", 1245);
  public static final GuiMessageKey SWP_POLICY_NEED = new GuiMessageKey("SWP_POLICY_NEED", 1010);
  public static final GuiMessageKey SWP_POLICY_LINK_HOVER_MSG = new GuiMessageKey("SWP_POLICY_LINK_HOVER_MSG", 986);
  public static final GuiMessageKey SWP_SELECT_POLICY_MSG = new GuiMessageKey("SWP_SELECT_POLICY_MSG", 1206);
  public static final GuiMessageKey SWP_SRD_SIZE = new GuiMessageKey("SWP_SRD_SIZE", 985);
  public static final GuiMessageKey SWP_STEP_ADDITIONAL_HOSTS = new GuiMessageKey("SWP_STEP_ADDITIONAL_HOSTS", 961);
  /**
   * Split over two lines and followed by another split declaration, SWP_STARTED_VM_REMOVAL at 990;
   * the formatting does not affect either constant.
   */
  public static final GuiMessageKey SWP_STEP_ADDITIONAL_HOSTS_DESCRIPTION =
    new GuiMessageKey("SWP_STEP_ADDITIONAL_HOSTS_DESCRIPTION", 1134);    
  public static final GuiMessageKey SWP_STARTED_VM_REMOVAL =
    new GuiMessageKey("SWP_STARTED_VM_REMOVAL", 990);  
  /**
   * These keys are named for padding, alignment and width rather than for text, along with
   * NAME_LABEL_COL_WIDTH, REC_WIDTH and REC_ALIGN below. Whatever they look up, they are built and
   * passed to BundleKey exactly like the text keys.
   */
  public static final GuiMessageKey SWP_STEP_CELL_PADDING = new GuiMessageKey("SWP_STEP_CELL_PADDING", 1168);
  public static final GuiMessageKey SWP_STEP_TABLE_ALIGN = new GuiMessageKey("SWP_STEP_TABLE_ALIGN", 1282);
  public static final GuiMessageKey SWP_STEP_TABLE_WIDTH = new GuiMessageKey("SWP_STEP_TABLE_WIDTH", 1144);
  /**
   * Step titles: SELECT_HOSTS 958, NAME 966, WORKLOADS 1294, CONFIRMATION 817. The order of
   * declaration is the only order these keys carry, since the indices do not follow it.
   */
  public static final GuiMessageKey SWP_STEP_TITLE_SELECT_HOSTS = new GuiMessageKey("SWP_STEP_TITLE_SELECT_HOSTS", 958);
  public static final GuiMessageKey SWP_STEP_TITLE_NAME = new GuiMessageKey("SWP_STEP_TITLE_NAME", 966);
  public static final GuiMessageKey SWP_STEP_TITLE_WORKLOADS = new GuiMessageKey("SWP_STEP_TITLE_WORKLOADS", 1294);  
  public static final GuiMessageKey SWP_STEP_TITLE_CONFIRMATION = new GuiMessageKey("SWP_STEP_TITLE_CONFIRMATION", 817);   
  public static final GuiMessageKey SWP_STEP_NAME_LABEL_COL_WIDTH = new GuiMessageKey("SWP_STEP_NAME_LABEL_COL_WIDTH", 962);
  public static final GuiMessageKey SWP_STEP_REC_WIDTH = new GuiMessageKey("SWP_STEP_REC_WIDTH", 1208);
  public static final GuiMessageKey SWP_STEP_REC_ALIGN = new GuiMessageKey("SWP_STEP_REC_ALIGN", 819);
  public static final GuiMessageKey SWP_STEP_JOIN = new GuiMessageKey("SWP_STEP_JOIN", 914);

  // Remove Workload text
  public static final GuiMessageKey REMOVEWKLD_FINISH_SUCCESS_LABEL = new GuiMessageKey("REMOVEWKLD_FINISH_SUCCESS_LABEL", 1059);
  public static final GuiMessageKey REMOVEWKLD_STEP1_TITLE = new GuiMessageKey("REMOVEWKLD_STEP1_TITLE", 880);
  public static final GuiMessageKey REMOVEWKLD_STEP2_TITLE = new GuiMessageKey("REMOVEWKLD_STEP2_TITLE", 1200);
  public static final GuiMessageKey REMOVEWKLD_STEP3_TITLE = new GuiMessageKey("REMOVEWKLD_STEP3_TITLE", 1149);
  public static final GuiMessageKey REMOVEWKLD_STEP4_TITLE = new GuiMessageKey("REMOVEWKLD_STEP4_TITLE", 924);
  public static final GuiMessageKey REMOVEWKLD_STEP1_PROMPT = new GuiMessageKey("REMOVEWKLD_STEP1_PROMPT", 1035);
  public static final GuiMessageKey REMOVEWKLD_STEP2_PROMPT = new GuiMessageKey("REMOVEWKLD_STEP2_PROMPT", 1241);
  public static final GuiMessageKey REMOVEWKLD_STEP3_PROMPT = new GuiMessageKey("REMOVEWKLD_STEP3_PROMPT", 1272);
  public static final GuiMessageKey REMOVEWKLD_STEP4_PROMPT = new GuiMessageKey("REMOVEWKLD_STEP4_PROMPT", 915);  
  public static final GuiMessageKey REMOVEWKLD_STEP2_VPAR_NOTE = new GuiMessageKey("REMOVEWKLD_STEP2_VPAR_NOTE", 975);
  public static final GuiMessageKey REMOVEWKLD_STEP2_PSET_FSS_NOTE = new GuiMessageKey("REMOVEWKLD_STEP2_PSET_FSS_NOTE", 1031);
  public static final GuiMessageKey REMOVEWKLD_STEP3_PAGE_NOTE = new GuiMessageKey("REMOVEWKLD_STEP3_PAGE_NOTE", 792);
  public static final GuiMessageKey REMOVEWKLD_STEP4_PAGE_NOTE = new GuiMessageKey("REMOVEWKLD_STEP4_PAGE_NOTE", 1147);
  
  // Add Workload text
  public static final GuiMessageKey ADDWKLD_FINISH_SUCCESS_LABEL = new GuiMessageKey("ADDWKLD_FINISH_SUCCESS_LABEL", 781);
  public static final GuiMessageKey ADDWKLD_STEP1_TITLE = new GuiMessageKey("ADDWKLD_STEP1_TITLE", 1171);
  public static final GuiMessageKey ADDWKLD_STEP2_TITLE = new GuiMessageKey("ADDWKLD_STEP2_TITLE", 959);
  public static final GuiMessageKey ADDWKLD_STEP3_TITLE = new GuiMessageKey("ADDWKLD_STEP3_TITLE", 896);
  public static final GuiMessageKey ADDWKLD_STEP4_TITLE = new GuiMessageKey("ADDWKLD_STEP4_TITLE", 1229);
  public static final GuiMessageKey ADDWKLD_STEP1_PROMPT = new GuiMessageKey("ADDWKLD_STEP1_PROMPT", 1026);
  public static final GuiMessageKey ADDWKLD_STEP1_ERROR_PROMPT = new GuiMessageKey("ADDWKLD_STEP1_ERROR_PROMPT", 1119);
  public static final GuiMessageKey ADDWKLD_STEP1_SYSTEM_LABEL = new GuiMessageKey("ADDWKLD_STEP1_SYSTEM_LABEL", 789);
  public static final GuiMessageKey ADDWKLD_STEP1_TYPE_LABEL = new GuiMessageKey("ADDWKLD_STEP1_TYPE_LABEL", 1094);
  public static final GuiMessageKey ADDWKLD_STEP2_PROMPT = new GuiMessageKey("ADDWKLD_STEP2_PROMPT", 1235);
  public static final GuiMessageKey ADDWKLD_STEP3_PROMPT = new GuiMessageKey("ADDWKLD_STEP3_PROMPT", 885);
  public static final GuiMessageKey ADDWKLD_STEP4_PROMPT = new GuiMessageKey("ADDWKLD_STEP4_PROMPT", 1088); 
  public static final GuiMessageKey ADDWKLD_ENTER_NUMBER_PROMPT = new GuiMessageKey("ADDWKLD_ENTER_NUMBER_PROMPT", 851);
  public static final GuiMessageKey ADDWKLD_STEP1_NEXT_NOTE = new GuiMessageKey("ADDWKLD_STEP1_NEXT_NOTE", 1037);
  public static final GuiMessageKey ADDWKLD_STEP3_PAGE_NOTE = new GuiMessageKey("ADDWKLD_STEP3_PAGE_NOTE", 1009);
  public static final GuiMessageKey ADDWKLD_STEP4_PAGE_NOTE = new GuiMessageKey("ADDWKLD_STEP4_PAGE_NOTE", 999);
  /**
   * Four no-workloads notes numbered 1 to 4 with indices 1075, 1072, 1070, 1069, descending with
   * uneven steps of 3, 2 and 1.
   */
  public static final GuiMessageKey ADDWKLD_STEP2_NOWKLDS_NOTE1 = new GuiMessageKey("ADDWKLD_STEP2_NOWKLDS_NOTE1", 1075);
  public static final GuiMessageKey ADDWKLD_STEP2_NOWKLDS_NOTE2 = new GuiMessageKey("ADDWKLD_STEP2_NOWKLDS_NOTE2", 1072);
  public static final GuiMessageKey ADDWKLD_STEP2_NOWKLDS_NOTE3 = new GuiMessageKey("ADDWKLD_STEP2_NOWKLDS_NOTE3", 1070);
  public static final GuiMessageKey ADDWKLD_STEP2_NOWKLDS_NOTE4 = new GuiMessageKey("ADDWKLD_STEP2_NOWKLDS_NOTE4", 1069);
  
  // Initialize Configuration text
  public static final GuiMessageKey INITCONFIG_FINISH_SUCCESS_LABEL =
    new GuiMessageKey("INITCONFIG_FINISH_SUCCESS_LABEL", 945);
  /**
   * Four policy-type notes for the setup flow, in the order FIXED, UTILIZATION, OWNBORROW, CUSTOM,
   * which differs from the label order in the policies block.
   */
  public static final GuiMessageKey INITCONFIG_POLICY_FIXED_NOTE = new GuiMessageKey("INITCONFIG_POLICY_FIXED_NOTE", 972);
  public static final GuiMessageKey INITCONFIG_POLICY_UTILIZATION_NOTE = new GuiMessageKey("INITCONFIG_POLICY_UTILIZATION_NOTE", 1139);
  public static final GuiMessageKey INITCONFIG_POLICY_OWNBORROW_NOTE = new GuiMessageKey("INITCONFIG_POLICY_OWNBORROW_NOTE", 1143);
  public static final GuiMessageKey INITCONFIG_POLICY_CUSTOM_NOTE = new GuiMessageKey("INITCONFIG_POLICY_CUSTOM_NOTE", 1131);
  /**
   * Setup has five steps where the add and remove flows have four. The titles are at 970, 907,
   * 1246, 1182, 965 and the prompts at 830, 1008, 1209, 864, 894.
   */
  public static final GuiMessageKey INITCONFIG_STEP1_TITLE = new GuiMessageKey("INITCONFIG_STEP1_TITLE", 970);
  public static final GuiMessageKey INITCONFIG_STEP2_TITLE = new GuiMessageKey("INITCONFIG_STEP2_TITLE", 907);
  public static final GuiMessageKey INITCONFIG_STEP3_TITLE = new GuiMessageKey("INITCONFIG_STEP3_TITLE", 1246);
  public static final GuiMessageKey INITCONFIG_STEP4_TITLE = new GuiMessageKey("INITCONFIG_STEP4_TITLE", 1182);
  public static final GuiMessageKey INITCONFIG_STEP5_TITLE = new GuiMessageKey("INITCONFIG_STEP5_TITLE", 965);
  public static final GuiMessageKey INITCONFIG_STEP1_PROMPT = new GuiMessageKey("INITCONFIG_STEP1_PROMPT", 830);
  public static final GuiMessageKey INITCONFIG_STEP2_PROMPT = new GuiMessageKey("INITCONFIG_STEP2_PROMPT", 1008);
  public static final GuiMessageKey INITCONFIG_STEP3_PROMPT = new GuiMessageKey("INITCONFIG_STEP3_PROMPT", 1209);
  public static final GuiMessageKey INITCONFIG_STEP4_PROMPT = new GuiMessageKey("INITCONFIG_STEP4_PROMPT", 864);
  public static final GuiMessageKey INITCONFIG_STEP5_PROMPT = new GuiMessageKey("INITCONFIG_STEP5_PROMPT", 894);
  public static final GuiMessageKey INITCONFIG_STEP1_SYSTEMLIST_LABEL = new GuiMessageKey("INITCONFIG_STEP1_SYSTEMLIST_LABEL", 1250);
  public static final GuiMessageKey INITCONFIG_STEP2_SYSTEMLIST_LABEL = new GuiMessageKey("INITCONFIG_STEP2_SYSTEMLIST_LABEL", 1054);
  public static final GuiMessageKey INITCONFIG_INTERVAL_LABEL = new GuiMessageKey("INITCONFIG_INTERVAL_LABEL", 1132);
  public static final GuiMessageKey INITCONFIG_STEP2_LAYOUT_LABEL = new GuiMessageKey("INITCONFIG_STEP2_LAYOUT_LABEL", 1256);
  /**
   * STEP_LABEL at 916 and OF_LABEL at 1223 are two separate keys. The NEXT and PREV buttons here
   * (1254 and 1269) are distinct from the WKLDMGR wizard's NEXT and PREV keys (1028 and 1045)
   * further down.
   */
  public static final GuiMessageKey INITCONFIG_STEP_LABEL = new GuiMessageKey("INITCONFIG_STEP_LABEL", 916);
  public static final GuiMessageKey INITCONFIG_OF_LABEL = new GuiMessageKey("INITCONFIG_OF_LABEL", 1223);
  public static final GuiMessageKey INITCONFIG_BUTTON_NEXT_LABEL = new GuiMessageKey("INITCONFIG_BUTTON_NEXT_LABEL", 1254);
  public static final GuiMessageKey INITCONFIG_BUTTON_PREV_LABEL = new GuiMessageKey("INITCONFIG_BUTTON_PREV_LABEL", 1269);
  /**
   * Step 2 has NEXT, TREE and SRD notes but no PAGE_NOTE, while steps 1, 3, 4 and 5 have page
   * notes at 833, 1172, 994 and 832. The step 4 page note is declared last, after the step 1 error
   * prompt, so the declaration order does not follow step order.
   */
  public static final GuiMessageKey INITCONFIG_STEP2_NEXT_NOTE = new GuiMessageKey("INITCONFIG_STEP2_NEXT_NOTE", 1020);
  public static final GuiMessageKey INITCONFIG_STEP2_TREE_NOTE = new GuiMessageKey("INITCONFIG_STEP2_TREE_NOTE", 1050);
  public static final GuiMessageKey INITCONFIG_STEP2_SRD_NOTE = new GuiMessageKey("INITCONFIG_STEP2_SRD_NOTE", 956);
  public static final GuiMessageKey INITCONFIG_STEP3_MODE_NOTE = new GuiMessageKey("INITCONFIG_STEP3_MODE_NOTE", 904);
  public static final GuiMessageKey INITCONFIG_STEP1_NEXT_NOTE = new GuiMessageKey("INITCONFIG_STEP1_NEXT_NOTE", 1201);
  public static final GuiMessageKey INITCONFIG_STEP1_PAGE_NOTE = new GuiMessageKey("INITCONFIG_STEP1_PAGE_NOTE", 833);
  public static final GuiMessageKey INITCONFIG_STEP3_PAGE_NOTE = new GuiMessageKey("INITCONFIG_STEP3_PAGE_NOTE", 1172);
  public static final GuiMessageKey INITCONFIG_STEP5_PAGE_NOTE = new GuiMessageKey("INITCONFIG_STEP5_PAGE_NOTE", 832);
  public static final GuiMessageKey INITCONFIG_STEP1_ERROR_PROMPT = new GuiMessageKey("INITCONFIG_STEP1_ERROR_PROMPT", 1146);
  public static final GuiMessageKey INITCONFIG_STEP4_PAGE_NOTE = new GuiMessageKey("INITCONFIG_STEP4_PAGE_NOTE", 994);
  
  // View Summary text
  public static final GuiMessageKey VIEW_SUMMARIES_NORMAL_NOTE = new GuiMessageKey("VIEW_SUMMARIES_NORMAL_NOTE", 842);
  public static final GuiMessageKey VIEW_SUMMARIES_MINOR_NOTE = new GuiMessageKey("VIEW_SUMMARIES_MINOR_NOTE", 1117);
  public static final GuiMessageKey VIEW_SUMMARIES_MAJOR_NOTE = new GuiMessageKey("VIEW_SUMMARIES_MAJOR_NOTE", 1038);
  public static final GuiMessageKey VIEW_SUMMARIES_CRITICAL_NOTE = new GuiMessageKey("VIEW_SUMMARIES_CRITICAL_NOTE", 1025);
  public static final GuiMessageKey VIEW_SUMMARIES_UNKNOWN_NOTE = new GuiMessageKey("VIEW_SUMMARIES_UNKNOWN_NOTE", 969);
  public static final GuiMessageKey VIEW_SUMMARIES_SEE_HELP = new GuiMessageKey("VIEW_SUMMARIES_SEE_HELP", 1251);
  public static final GuiMessageKey VIEW_SUMMARIES_HPVM_DISABLED_NOTE = new GuiMessageKey("VIEW_SUMMARIES_HPVM_DISABLED_NOTE", 881);
  public static final GuiMessageKey ADVISORY_MODE_NOTE = new GuiMessageKey("ADVISORY_MODE_NOTE", 862);
  
  // Policies error/other text
  public static final GuiMessageKey ERRORS_LABEL = new GuiMessageKey("ERRORS_LABEL", 1291);
  public static final GuiMessageKey WARNINGS_LABEL = new GuiMessageKey("WARNINGS_LABEL", 1163);
  /**
   * The validation keys mostly come in CPU and RSRC pairs with unrelated indices: MIN 1111 and
   * 1295, MAX 863 and 1056, TARGET 1074 and 1273, OWNED 893 and 1057, WEIGHT 1177 and 841,
   * CONVRATE 1217 and 1253, UTIL 1164 and 1211. PRI and CPU_ALLOC have no RSRC partner.
   */
  public static final GuiMessageKey INVALID_PRI_VALUE = new GuiMessageKey("INVALID_PRI_VALUE", 889);
  public static final GuiMessageKey INVALID_CPU_MIN_VALUE = new GuiMessageKey("INVALID_CPU_MIN_VALUE", 1111);
  public static final GuiMessageKey INVALID_CPU_MAX_VALUE = new GuiMessageKey("INVALID_CPU_MAX_VALUE", 863);
  public static final GuiMessageKey INVALID_CPU_TARGET_VALUE = new GuiMessageKey("INVALID_CPU_TARGET_VALUE", 1074);  
  public static final GuiMessageKey INVALID_RSRC_MIN_VALUE = new GuiMessageKey("INVALID_RSRC_MIN_VALUE", 1295);
  public static final GuiMessageKey INVALID_RSRC_MAX_VALUE = new GuiMessageKey("INVALID_RSRC_MAX_VALUE", 1056);
  public static final GuiMessageKey INVALID_RSRC_TARGET_VALUE = new GuiMessageKey("INVALID_RSRC_TARGET_VALUE", 1273);    
  public static final GuiMessageKey WARNINGS_FOR_POLICY_LABEL = new GuiMessageKey("WARNINGS_FOR_POLICY_LABEL", 1077);
  public static final GuiMessageKey INVALID_CPU_ALLOC_VALUE = new GuiMessageKey("INVALID_CPU_ALLOC_VALUE", 1064);
  public static final GuiMessageKey INVALID_CPU_OWNED_VALUE = new GuiMessageKey("INVALID_CPU_OWNED_VALUE", 893);
  public static final GuiMessageKey INVALID_RSRC_OWNED_VALUE = new GuiMessageKey("INVALID_RSRC_OWNED_VALUE", 1057);
  public static final GuiMessageKey INVALID_CPU_WEIGHT_VALUE = new GuiMessageKey("INVALID_CPU_WEIGHT_VALUE", 1177);
  public static final GuiMessageKey INVALID_RSRC_WEIGHT_VALUE = new GuiMessageKey("INVALID_RSRC_WEIGHT_VALUE", 841);  
  public static final GuiMessageKey INVALID_CPU_CONVRATE_VALUE = new GuiMessageKey("INVALID_CPU_CONVRATE_VALUE", 1217);  
  public static final GuiMessageKey INVALID_RSRC_CONVRATE_VALUE = new GuiMessageKey("INVALID_RSRC_CONVRATE_VALUE", 1253);  
  public static final GuiMessageKey INVALID_CPU_UTIL_VALUE = new GuiMessageKey("INVALID_CPU_UTIL_VALUE", 1164);  
  public static final GuiMessageKey INVALID_RSRC_UTIL_VALUE = new GuiMessageKey("INVALID_RSRC_UTIL_VALUE", 1211);  
    
  // SRDs or Workloads errors/other text
  public static final GuiMessageKey SDT_PROP_SRD_NAME = new GuiMessageKey("SDT_PROP_SRD_NAME", 977);
  public static final GuiMessageKey SDT_PROP_SRD_MODE = new GuiMessageKey("SDT_PROP_SRD_MODE", 810);
  public static final GuiMessageKey SDT_PROP_SRD_MODE_MANAGED = new GuiMessageKey("SDT_PROP_SRD_MODE_MANAGED", 1109);
  public static final GuiMessageKey SDT_PROP_SRD_MODE_ADVISORY = new GuiMessageKey("SDT_PROP_SRD_MODE_ADVISORY", 1218);
  public static final GuiMessageKey SDT_PROP_SRD_STATE = new GuiMessageKey("SDT_PROP_SRD_STATE", 1220);
  public static final GuiMessageKey SDT_PROP_SRD_STATE_OFF = new GuiMessageKey("SDT_PROP_SRD_STATE_OFF", 809);
  public static final GuiMessageKey SDT_PROP_SRD_STATE_ON = new GuiMessageKey("SDT_PROP_SRD_STATE_ON", 1017);
  public static final GuiMessageKey SDT_PROP_SRD_TICAP = new GuiMessageKey("SDT_PROP_SRD_TICAP", 899);
  public static final GuiMessageKey SDT_PROP_SRD_TICAP_OFF = new GuiMessageKey("SDT_PROP_SRD_TICAP_OFF", 1047);
  public static final GuiMessageKey SDT_PROP_SRD_TICAP_ON = new GuiMessageKey("SDT_PROP_SRD_TICAP_ON", 1243);  
  public static final GuiMessageKey SDT_PROP_SRD_INTERVAL = new GuiMessageKey("SDT_PROP_SRD_INTERVAL", 1058);
  public static final GuiMessageKey SDT_PROP_SRD_INTERVAL_DESC_HIER = new GuiMessageKey("SDT_PROP_SRD_INTERVAL_DESC_HIER", 976);  
  public static final GuiMessageKey SDT_PROP_SRD_SIZE = new GuiMessageKey("SDT_PROP_SRD_SIZE", 1121);
  public static final GuiMessageKey SDT_PROP_SRD_NAME_DESCRIPTION = new GuiMessageKey("SDT_PROP_SRD_NAME_DESCRIPTION", 971);  
  public static final GuiMessageKey SDT_PROP_SRD_MODE_DESCRIPTION = new GuiMessageKey("SDT_PROP_SRD_MODE_DESCRIPTION", 1276);    
  public static final GuiMessageKey SDT_PROP_SRD_STATE_DESCRIPTION = new GuiMessageKey("SDT_PROP_SRD_STATE_DESCRIPTION", 1107);
  public static final GuiMessageKey SDT_PROP_SRD_TICAP_DESCRIPTION = new GuiMessageKey("SDT_PROP_SRD_TICAP_DESCRIPTION", 796);  
  public static final GuiMessageKey SDT_PROP_SRD_INTERVAL_DESCRIPTION = new GuiMessageKey("SDT_PROP_SRD_INTERVAL_DESCRIPTION", 963);
    
  // GWLM common text 
  public static final GuiMessageKey GUI_DISCO_INCOMPATIBLE = new GuiMessageKey("GUI_DISCO_INCOMPATIBLE", 876);
  public static final GuiMessageKey STRING_PERIOD = new GuiMessageKey("STRING_PERIOD", 852);
    
  // Workload manager wizard buttons
  public static final GuiMessageKey WKLDMGR_BUTTON_NEXT_LABEL =
    new GuiMessageKey("WKLDMGR_BUTTON_NEXT_LABEL", 1028);
  /**
   * The PREV key for the workload manager wizard at 1045 pairs by name with NEXT at 1028 just
   * above; both declarations are split over two lines.
   */
  public static final GuiMessageKey WKLDMGR_BUTTON_PREV_LABEL =
    new GuiMessageKey("WKLDMGR_BUTTON_PREV_LABEL", 1045);

  // GWLM page titles and descriptions
  public static final GuiMessageKey GWLM_HOME_JSP_DESC = new GuiMessageKey("GWLM_HOME_JSP_DESC", 1203);
  public static final GuiMessageKey GWLM_HOME_JSP_TITLE = new GuiMessageKey("GWLM_HOME_JSP_TITLE", 1123);
  public static final GuiMessageKey GWLM_RT_REP_JSP_DESC = new GuiMessageKey("GWLM_RT_REP_JSP_DESC", 1227);
  public static final GuiMessageKey GWLM_RT_REP_JSP_TITLE = new GuiMessageKey("GWLM_RT_REP_JSP_TITLE", 903);
  public static final GuiMessageKey GWLM_HIST_REP_JSP_DESC = new GuiMessageKey("GWLM_HIST_REP_JSP_DESC", 840);
  public static final GuiMessageKey GWLM_HIST_REP_JSP_TITLE = new GuiMessageKey("GWLM_HIST_REP_JSP_TITLE", 1055);
  public static final GuiMessageKey GWLM_ADV_REP_JSP_DESC = new GuiMessageKey("GWLM_ADV_REP_JSP_DESC", 799);
  public static final GuiMessageKey GWLM_ADV_REP_JSP_TITLE = new GuiMessageKey("GWLM_ADV_REP_JSP_TITLE", 905);
  public static final GuiMessageKey GWLM_EVENTS_JSP_DESC = new GuiMessageKey("GWLM_EVENTS_JSP_DESC", 853);
  public static final GuiMessageKey GWLM_EVENTS_JSP_TITLE = new GuiMessageKey("GWLM_EVENTS_JSP_TITLE", 1015);
  public static final GuiMessageKey GWLM_EDIT_POL_JSP_DESC = new GuiMessageKey("GWLM_EDIT_POL_JSP_DESC", 808);
  public static final GuiMessageKey GWLM_EDIT_POL_JSP_TITLE = new GuiMessageKey("GWLM_EDIT_POL_JSP_TITLE", 1063);
    
  // GWLM top-level menu option text 
  public static final GuiMessageKey GWLM_LINK_EDIT_WORKLOADS = new GuiMessageKey("GWLM_LINK_EDIT_WORKLOADS", 897);
  public static final GuiMessageKey GWLM_LINK_EDIT_POLICIES = new GuiMessageKey("GWLM_LINK_EDIT_POLICIES", 888);
  public static final GuiMessageKey GWLM_LINK_ALL_VSE_RESOURCES = new GuiMessageKey("GWLM_LINK_ALL_VSE_RESOURCES", 1100);
  public static final GuiMessageKey GWLM_LINK_INITCONFIG_WIZARD = new GuiMessageKey("GWLM_LINK_INITCONFIG_WIZARD", 1261);
  public static final GuiMessageKey GWLM_LINK_SRD_OVERVIEWS = new GuiMessageKey("GWLM_LINK_SRD_OVERVIEWS", 798);
  public static final GuiMessageKey GWLM_LINK_REALTIME_REPORTS = new GuiMessageKey("GWLM_LINK_REALTIME_REPORTS", 882);
  public static final GuiMessageKey GWLM_LINK_HISTORICAL_REPORTS = new GuiMessageKey("GWLM_LINK_HISTORICAL_REPORTS", 1049);
  public static final GuiMessageKey GWLM_LINK_ADVANCED_REPORTS = new GuiMessageKey("GWLM_LINK_ADVANCED_REPORTS", 1122);
  public static final GuiMessageKey GWLM_LINK_CONFIGURE_EVENTS = new GuiMessageKey("GWLM_LINK_CONFIGURE_EVENTS", 1041);
  public static final GuiMessageKey GWLM_LINK_RELEASE_NOTES = new GuiMessageKey("GWLM_LINK_RELEASE_NOTES", 955);
  public static final GuiMessageKey GWLM_LINK_GETTING_STARTED = new GuiMessageKey("GWLM_LINK_GETTING_STARTED", 1014);
  public static final GuiMessageKey GWLM_LINK_GETTING_MOST = new GuiMessageKey("GWLM_LINK_GETTING_MOST", 1076);
  public static final GuiMessageKey GWLM_LINK_REF_ADTL_TOPICS =
    new GuiMessageKey("GWLM_LINK_REF_ADTL_TOPICS", 821);
  public static final GuiMessageKey GWLM_LINK_BROWSER_TIPS = new GuiMessageKey("GWLM_LINK_BROWSER_TIPS", 901);
    
  /**
   * Three policy columns with descending indices 1084, 1082, 1081. This run, like the HRA and WPET
   * runs below it, has no heading comment.
   */
  public static final GuiMessageKey POLICY_TM_COLNAME_1 = new GuiMessageKey("POLICY_TM_COLNAME_1", 1084);
  public static final GuiMessageKey POLICY_TM_COLNAME_2 = new GuiMessageKey("POLICY_TM_COLNAME_2", 1082);
  public static final GuiMessageKey POLICY_TM_COLNAME_3 = new GuiMessageKey("POLICY_TM_COLNAME_3", 1081);
    
  /**
   * HRA keys include plain messages and numbered runs, CONNECT 1 and 2 at 820 and 818,
   * RESTART_TOOL 1 to 3 at 1106, 1104, 1103, and FORCE_UNDEPLOY 1 to 3 at 1262, 1260, 1259. All of
   * these runs count downward.
   */
  public static final GuiMessageKey HRA_HEADER = new GuiMessageKey("HRA_HEADER", 1267);
  public static final GuiMessageKey HRA_SELECT = new GuiMessageKey("HRA_SELECT", 1274);
  public static final GuiMessageKey HRA_RESTART_AGENT = new GuiMessageKey("HRA_RESTART_AGENT", 813);
  public static final GuiMessageKey HRA_MANUAL_START = new GuiMessageKey("HRA_MANUAL_START", 1137);
  public static final GuiMessageKey HRA_UNDEPLOY_CONFIRM = new GuiMessageKey("HRA_UNDEPLOY_CONFIRM", 1296);
  public static final GuiMessageKey HRA_RESTART_DESC = new GuiMessageKey("HRA_RESTART_DESC", 854);
  public static final GuiMessageKey HRA_RESTART_CONFIRM = new GuiMessageKey("HRA_RESTART_CONFIRM", 828);
  public static final GuiMessageKey HRA_ALREADY_MANAGED = new GuiMessageKey("HRA_ALREADY_MANAGED", 927);
  public static final GuiMessageKey HRA_UNDEPLOY_DESC = new GuiMessageKey("HRA_UNDEPLOY_DESC", 1016);        
  public static final GuiMessageKey HRA_CONNECT1 = new GuiMessageKey("HRA_CONNECT1", 820);
  public static final GuiMessageKey HRA_CONNECT2 = new GuiMessageKey("HRA_CONNECT2", 818);    
  public static final GuiMessageKey HRA_RESTART_TOOL1 = new GuiMessageKey("HRA_RESTART_TOOL1", 1106);
  public static final GuiMessageKey HRA_RESTART_TOOL2 = new GuiMessageKey("HRA_RESTART_TOOL2", 1104);
  public static final GuiMessageKey HRA_RESTART_TOOL3 = new GuiMessageKey("HRA_RESTART_TOOL3", 1103);
  /**
   * STOP_FAILURE at 1060 and RESTART_FAILURE at 1000 are independent constants, not variants of
   * one key.
   */
  public static final GuiMessageKey HRA_STOP_FAILURE = new GuiMessageKey("HRA_STOP_FAILURE", 1060);
  public static final GuiMessageKey HRA_RESTART_FAILURE = new GuiMessageKey("HRA_RESTART_FAILURE", 1000);    
  public static final GuiMessageKey HRA_FORCE_UNDEPLOY1 = new GuiMessageKey("HRA_FORCE_UNDEPLOY1", 1262);    
  public static final GuiMessageKey HRA_FORCE_UNDEPLOY2 = new GuiMessageKey("HRA_FORCE_UNDEPLOY2", 1260);    
  public static final GuiMessageKey HRA_FORCE_UNDEPLOY3 = new GuiMessageKey("HRA_FORCE_UNDEPLOY3", 1259);        
  
  /**
   * WPET header keys for hostname, workload and policy (1248, 1193, 884) duplicate names used by
   * other tables but are separate constants, and this table has its own EMPTY_MSG at 890.
   */
  public static final GuiMessageKey WPET_TABLE_HEADER_HOSTNAME = new GuiMessageKey("WPET_TABLE_HEADER_HOSTNAME", 1248);
  public static final GuiMessageKey WPET_TABLE_HEADER_WORKLOAD = new GuiMessageKey("WPET_TABLE_HEADER_WORKLOAD", 1193);
  public static final GuiMessageKey WPET_TABLE_HEADER_POLICY = new GuiMessageKey("WPET_TABLE_HEADER_POLICY", 884);
  public static final GuiMessageKey WPET_TABLE_EMPTY_MSG = new GuiMessageKey("WPET_TABLE_EMPTY_MSG", 890);
  public static final GuiMessageKey WPET_TABLE_HEADER_COMPARTMENT_DESCRIPTION =
    new GuiMessageKey("WPET_TABLE_HEADER_COMPARTMENT_DESCRIPTION", 1052);
  public static final GuiMessageKey WPET_TABLE_HEADER_COMPARTMENT_TYPE =
    new GuiMessageKey("WPET_TABLE_HEADER_COMPARTMENT_TYPE", 1125);  
  public static final GuiMessageKey WPET_TABLE_HEADER_ADD_REMOVE_WORKLOAD =
    new GuiMessageKey("WPET_TABLE_HEADER_ADD_REMOVE_WORKLOAD", 895);
  /**
   * The workload and policy action keys (ADD 1169, REMOVE 1162, SELECT 1152, NEW 978; policy
   * SELECT 953, NEW 947) are separate from the button label keys in the workloads and policies
   * blocks.
   */
  public static final GuiMessageKey WPET_HPVM_STARTED = new GuiMessageKey("WPET_HPVM_STARTED", 967);
  public static final GuiMessageKey WPET_HPVM_ADDVM = new GuiMessageKey("WPET_HPVM_ADDVM", 1180);
  public static final GuiMessageKey WPET_TICAP_NOT_AVAIL = new GuiMessageKey("WPET_TICAP_NOT_AVAIL", 1150);
  public static final GuiMessageKey WPET_WORKLOAD_ADD = new GuiMessageKey("WPET_WORKLOAD_ADD", 1169);
  public static final GuiMessageKey WPET_WORKLOAD_REMOVE = new GuiMessageKey("WPET_WORKLOAD_REMOVE", 1162);
  public static final GuiMessageKey WPET_WORKLOAD_SELECT = new GuiMessageKey("WPET_WORKLOAD_SELECT", 1152);
  public static final GuiMessageKey WPET_WORKLOAD_NEW = new GuiMessageKey("WPET_WORKLOAD_NEW", 978);  
  public static final GuiMessageKey WPET_POLICY_SELECT = new GuiMessageKey("WPET_POLICY_SELECT", 953);
  public static final GuiMessageKey WPET_POLICY_NEW = new GuiMessageKey("WPET_POLICY_NEW", 947);
  public static final GuiMessageKey WPET_VIEW_LABEL = new GuiMessageKey("WPET_VIEW_LABEL", 787);
  public static final GuiMessageKey WPET_HPVM_STOPPED = new GuiMessageKey("WPET_HPVM_STOPPED", 829);
      
  //////////////////////////////////////////////////////////////
  //
  // VCM (GWLM) displayed/user visible text
  //
  //////////////////////////////////////////////////////////////
  public static final GuiMessageKey VCM_POLICY_LIST_TABLEG_NAME = new GuiMessageKey("VCM_POLICY_LIST_TABLEG_NAME", 1140);
  public static final GuiMessageKey VCM_POLICY_LIST_TABLEG_TYPE = new GuiMessageKey("VCM_POLICY_LIST_TABLEG_TYPE", 1004);
  public static final GuiMessageKey VCM_POLICY_LIST_TABLEG_WKLDS = new GuiMessageKey("VCM_POLICY_LIST_TABLEG_WKLDS", 870);
  public static final GuiMessageKey VCM_POLICY_LIST_TABLEG_TITLE = new GuiMessageKey("VCM_POLICY_LIST_TABLEG_TITLE", 1174);
  public static final GuiMessageKey VCM_POLICY_LIST_TABLEG_DESC = new GuiMessageKey("VCM_POLICY_LIST_TABLEG_DESC", 1231);
  public static final GuiMessageKey VCM_POLICY_LIST_AUTH_EMPTYSTR =
    new GuiMessageKey("VCM_POLICY_LIST_AUTH_EMPTYSTR", 1249);

  /**
   * Workload table column keys for the SRD view, followed by an EMPTYSTR key at 1086 and a size
   * tooltip at 825.
   */
  public static final GuiMessageKey VCM_SRD_WORKLOAD_TABLEG_HOSTNAME = new GuiMessageKey("VCM_SRD_WORKLOAD_TABLEG_HOSTNAME", 1048);
  public static final GuiMessageKey VCM_SRD_WORKLOAD_TABLEG_WORKLOAD = new GuiMessageKey("VCM_SRD_WORKLOAD_TABLEG_WORKLOAD", 1170);
  public static final GuiMessageKey VCM_SRD_WORKLOAD_TABLEG_POLICY = new GuiMessageKey("VCM_SRD_WORKLOAD_TABLEG_POLICY", 1226);
  public static final GuiMessageKey VCM_SRD_WORKLOAD_TABLEG_POLICYSTATUS =
    new GuiMessageKey("VCM_SRD_WORKLOAD_TABLEG_POLICYSTATUS", 1233);  
  public static final GuiMessageKey VCM_SRD_WORKLOAD_TABLEG_TYPE = new GuiMessageKey("VCM_SRD_WORKLOAD_TABLEG_TYPE", 782);
  public static final GuiMessageKey VCM_SRD_WORKLOAD_TABLEG_SIZE = new GuiMessageKey("VCM_SRD_WORKLOAD_TABLEG_SIZE", 1022);
  public static final GuiMessageKey VCM_SRD_WORKLOAD_TABLEG_REQUEST = new GuiMessageKey("VCM_SRD_WORKLOAD_TABLEG_REQUEST", 1135);
  public static final GuiMessageKey VCM_SRD_WORKLOAD_TABLEG_ALLOCATION = new GuiMessageKey("VCM_SRD_WORKLOAD_TABLEG_ALLOCATION", 1080);
  public static final GuiMessageKey VCM_SRD_WORKLOAD_TABLEG_UTIL = new GuiMessageKey("VCM_SRD_WORKLOAD_TABLEG_UTIL", 1145);
  public static final GuiMessageKey VCM_SRD_WORKLOAD_TABLEG_EMPTYSTR = new GuiMessageKey("VCM_SRD_WORKLOAD_TABLEG_EMPTYSTR", 1086);
  public static final GuiMessageKey VCM_SRD_WORKLOAD_TABLE_SIZE_TOOLTIP =
    new GuiMessageKey("VCM_SRD_WORKLOAD_TABLE_SIZE_TOOLTIP", 825);  
  /**
   * The summary keys (SIZE 983, REQUEST 1067, ALLOCATION 1001) are not the column keys above with
   * the same words (1022, 1135, 1080), so summaries and columns are looked up separately.
   */
  public static final GuiMessageKey VCM_SRD_WORKLOAD_SUM_TOTAL = new GuiMessageKey("VCM_SRD_WORKLOAD_SUM_TOTAL", 941);
  public static final GuiMessageKey VCM_SRD_WORKLOAD_SUM_SIZE = new GuiMessageKey("VCM_SRD_WORKLOAD_SUM_SIZE", 983);
  public static final GuiMessageKey VCM_SRD_WORKLOAD_SUM_REQUEST = new GuiMessageKey("VCM_SRD_WORKLOAD_SUM_REQUEST", 1067);
  public static final GuiMessageKey VCM_SRD_WORKLOAD_SUM_ALLOCATION = new GuiMessageKey("VCM_SRD_WORKLOAD_SUM_ALLOCATION", 1001);
  
  // Undeployed SRD columns
  public static final GuiMessageKey VCM_SRD_UNDEPLOYED_SRD_TABLEG_NAME = new GuiMessageKey("VCM_SRD_UNDEPLOYED_SRD_TABLEG_NAME", 982);
  public static final GuiMessageKey VCM_SRD_UNDEPLOYED_SRD_TABLEG_STATE =
    new GuiMessageKey("VCM_SRD_UNDEPLOYED_SRD_TABLEG_STATE", 1189);  
  public static final GuiMessageKey VCM_SRD_UNDEPLOYED_SRD_TABLEG_MODE =
    new GuiMessageKey("VCM_SRD_UNDEPLOYED_SRD_TABLEG_MODE", 816);
  public static final GuiMessageKey VCM_SRD_UNDEPLOYED_SRD_TABLEG_HOSTNAMES =
    new GuiMessageKey("VCM_SRD_UNDEPLOYED_SRD_TABLEG_HOSTNAMES", 827);  
  public static final GuiMessageKey VCM_SRD_UNDEPLOYED_SRD_TABLEG_TICAP =
    new GuiMessageKey("VCM_SRD_UNDEPLOYED_SRD_TABLEG_TICAP", 883);
  public static final GuiMessageKey VCM_SRD_UNDEPLOYED_SRD_TABLEG_EMPTYSTR =
    new GuiMessageKey("VCM_SRD_UNDEPLOYED_SRD_TABLEG_EMPTYSTR", 1224);
  
  // Deployed SRD columns
  public static final GuiMessageKey VCM_SRD_DEPLOYED_SRD_TABLEG_NAME = new GuiMessageKey("VCM_SRD_DEPLOYED_SRD_TABLEG_NAME", 1205);
  public static final GuiMessageKey VCM_SRD_DEPLOYED_SRD_TABLEG_STATE =
    new GuiMessageKey("VCM_SRD_DEPLOYED_SRD_TABLEG_STATE", 1264);
  public static final GuiMessageKey VCM_SRD_DEPLOYED_SRD_TABLEG_TIMESTAMP = new GuiMessageKey("VCM_SRD_DEPLOYED_SRD_TABLEG_TIMESTAMP", 1234);
  public static final GuiMessageKey VCM_SRD_DEPLOYED_SRD_TABLEG_MODE =
    new GuiMessageKey("VCM_SRD_DEPLOYED_SRD_TABLEG_MODE", 1018);
  public static final GuiMessageKey VCM_SRD_DEPLOYED_SRD_TABLEG_POLICYSTATUS = new GuiMessageKey("VCM_SRD_DEPLOYED_SRD_TABLEG_POLICYSTATUS", 1124);
  public static final GuiMessageKey VCM_SRD_DEPLOYED_SRD_TABLEG_TICAP =
    new GuiMessageKey("VCM_SRD_DEPLOYED_SRD_TABLEG_TICAP", 950);
  public static final GuiMessageKey VCM_SRD_DEPLOYED_SRD_TABLEG_SIZE =
    new GuiMessageKey("VCM_SRD_DEPLOYED_SRD_TABLEG_SIZE", 814);
  public static final GuiMessageKey VCM_SRD_DEPLOYED_SRD_TABLEG_UTIL =
    new GuiMessageKey("VCM_SRD_DEPLOYED_SRD_TABLEG_UTIL", 906);
  public static final GuiMessageKey VCM_SRD_DEPLOYED_SRD_TABLEG_EMPTYSTR =
    new GuiMessageKey("VCM_SRD_DEPLOYED_SRD_TABLEG_EMPTYSTR", 1085);
  
  /**
   * Show-filter labels: one heading at 847 and four options at 1012, 1288, 1289 and 926.
   */
  public static final GuiMessageKey VCM_SRD_LABEL_SHOW = new GuiMessageKey("VCM_SRD_LABEL_SHOW", 847);
  public static final GuiMessageKey VCM_SRD_LABEL_SHOW_DEPLOYED = new GuiMessageKey("VCM_SRD_LABEL_SHOW_DEPLOYED", 1012);
  public static final GuiMessageKey VCM_SRD_LABEL_SHOW_UNDEPLOYED = new GuiMessageKey("VCM_SRD_LABEL_SHOW_UNDEPLOYED", 1288);
  public static final GuiMessageKey VCM_SRD_LABEL_SHOW_WKLDS_ONLY = new GuiMessageKey("VCM_SRD_LABEL_SHOW_WKLDS_ONLY", 1289);
  public static final GuiMessageKey VCM_SRD_LABEL_SHOW_NESTED_PARTITIONS =
    new GuiMessageKey("VCM_SRD_LABEL_SHOW_NESTED_PARTITIONS", 926);

  /**
   * Four link keys for the SRD actions (MODIFY, CHANGE_MODE, CHANGE_STATE, CHANGE_TICAP). The
   * matching wording pieces follow in separate blocks below.
   */
  public static final GuiMessageKey VCM_SRD_LINK_MODIFY = new GuiMessageKey("VCM_SRD_LINK_MODIFY", 1089);
  public static final GuiMessageKey VCM_SRD_LINK_CHANGE_MODE = new GuiMessageKey("VCM_SRD_LINK_CHANGE_MODE", 886);
  public static final GuiMessageKey VCM_SRD_LINK_CHANGE_STATE = new GuiMessageKey("VCM_SRD_LINK_CHANGE_STATE", 1039);
  public static final GuiMessageKey VCM_SRD_LINK_CHANGE_TICAP = new GuiMessageKey("VCM_SRD_LINK_CHANGE_TICAP", 1283);

  /**
   * The mode-change wording is split into PREFIX 1293, SUFFIX 1033 and two lowercase value keys,
   * 1023 and 960. Only the pieces are held here; any joining of them and its order sits with the
   * caller.
   */
  public static final GuiMessageKey VCM_SRD_CHANGE_MODE_PREFIX = new GuiMessageKey("VCM_SRD_CHANGE_MODE_PREFIX", 1293);
  public static final GuiMessageKey VCM_SRD_CHANGE_MODE_SUFFIX = new GuiMessageKey("VCM_SRD_CHANGE_MODE_SUFFIX", 1033);
  public static final GuiMessageKey VCM_SRD_CHANGE_MODE_LC_MANAGED =
    new GuiMessageKey("VCM_SRD_CHANGE_MODE_LC_MANAGED", 1023);
  public static final GuiMessageKey VCM_SRD_CHANGE_MODE_LC_ADVISORY =
    new GuiMessageKey("VCM_SRD_CHANGE_MODE_LC_ADVISORY", 960);

  /**
   * The state-change set has a SUFFIX at 1002 but no PREFIX, unlike the mode and TICAP sets on
   * either side. Its value keys are named TO_DEPLOYED and TO_UNDEPLOYED rather than LC_ forms.
   */
  public static final GuiMessageKey VCM_SRD_CHANGE_STATE_SUFFIX = new GuiMessageKey("VCM_SRD_CHANGE_STATE_SUFFIX", 1002);
  public static final GuiMessageKey VCM_SRD_CHANGE_STATE_TO_DEPLOYED =
    new GuiMessageKey("VCM_SRD_CHANGE_STATE_TO_DEPLOYED", 1298);
  public static final GuiMessageKey VCM_SRD_CHANGE_STATE_TO_UNDEPLOYED = new GuiMessageKey("VCM_SRD_CHANGE_STATE_TO_UNDEPLOYED", 1268);

  /**
   * The TICAP-change set matches the mode set's shape: PREFIX 1263, SUFFIX 998, LC_ON 1148, LC_OFF
   * 1043.
   */
  public static final GuiMessageKey VCM_SRD_CHANGE_TICAP_PREFIX = new GuiMessageKey("VCM_SRD_CHANGE_TICAP_PREFIX", 1263);
  public static final GuiMessageKey VCM_SRD_CHANGE_TICAP_SUFFIX = new GuiMessageKey("VCM_SRD_CHANGE_TICAP_SUFFIX", 998);
  public static final GuiMessageKey VCM_SRD_CHANGE_TICAP_LC_ON = new GuiMessageKey("VCM_SRD_CHANGE_TICAP_LC_ON", 1148);
  public static final GuiMessageKey VCM_SRD_CHANGE_TICAP_LC_OFF = new GuiMessageKey("VCM_SRD_CHANGE_TICAP_LC_OFF", 1043);

  /**
   * Policy status keys: OK at 834, two MINOR and one MAJOR variant, and CRITICAL_STALE at 1191.
   * ALLOC_GT_SIZE exists in both MINOR (1286) and MAJOR (931) form as separate keys.
   */
  public static final GuiMessageKey VCM_SRD_CRITICAL_DESCRIPTION = new GuiMessageKey("VCM_SRD_CRITICAL_DESCRIPTION", 1207);
  public static final GuiMessageKey VCM_SRD_POLICYSTATUS_OK = new GuiMessageKey("VCM_SRD_POLICYSTATUS_OK", 834);
  public static final GuiMessageKey VCM_SRD_POLICYSTATUS_MINOR_REQ_CLIPPED =
    new GuiMessageKey("VCM_SRD_POLICYSTATUS_MINOR_REQ_CLIPPED", 1032);  
  public static final GuiMessageKey VCM_SRD_POLICYSTATUS_MINOR_ALLOC_GT_SIZE =
    new GuiMessageKey("VCM_SRD_POLICYSTATUS_MINOR_ALLOC_GT_SIZE", 1286);  
  public static final GuiMessageKey VCM_SRD_POLICYSTATUS_MAJOR_ALLOC_GT_SIZE =
    new GuiMessageKey("VCM_SRD_POLICYSTATUS_MAJOR_ALLOC_GT_SIZE", 931);  
  public static final GuiMessageKey VCM_SRD_POLICYSTATUS_CRITICAL_STALE =
    new GuiMessageKey("VCM_SRD_POLICYSTATUS_CRITICAL_STALE", 1191);
  public static final GuiMessageKey VCM_POLICYSTATUS_HPVM_STOPPED =
    new GuiMessageKey("VCM_POLICYSTATUS_HPVM_STOPPED", 1128);  
  
  /**
   * Undeploy confirm at 1184 and the restart confirm, label and description keys are separate from
   * the HRA keys of similar names above, for example HRA_RESTART_CONFIRM at 828.
   */
  public static final GuiMessageKey VCM_SRD_UNDEPLOY_CONFIRM = new GuiMessageKey("VCM_SRD_UNDEPLOY_CONFIRM", 1184);
  public static final GuiMessageKey VCM_RESTART_CONFIRM = new GuiMessageKey("VCM_RESTART_CONFIRM", 946);
  public static final GuiMessageKey VCM_RESTART_LABEL = new GuiMessageKey("VCM_RESTART_LABEL", 1078);
  public static final GuiMessageKey VCM_RESTART_DESC = new GuiMessageKey("VCM_RESTART_DESC", 1061);
  public static final GuiMessageKey VCM_SRD_FORCE_UNDEPLOY_LABEL = new GuiMessageKey("VCM_SRD_FORCE_UNDEPLOY_LABEL", 1129);
  public static final GuiMessageKey VCM_SRD_FORCE_UNDEPLOY_CONFIRM = new GuiMessageKey("VCM_SRD_FORCE_UNDEPLOY_CONFIRM", 1116);
  public static final GuiMessageKey VCM_SRD_FORCE_UNDEPLOY_DESC = new GuiMessageKey("VCM_SRD_FORCE_UNDEPLOY_DESC", 1079);
  
  /**
   * Three authorization messages, ACCESS 850, READ 1258 and CHANGE 848, as distinct keys.
   */
  public static final GuiMessageKey VCM_HOST_ACCESS_AUTH_MSG = new GuiMessageKey("VCM_HOST_ACCESS_AUTH_MSG", 850);
  public static final GuiMessageKey VCM_HOST_READ_AUTH_MSG = new GuiMessageKey("VCM_HOST_READ_AUTH_MSG", 1258);
  public static final GuiMessageKey VCM_HOST_CHANGE_AUTH_MSG = new GuiMessageKey("VCM_HOST_CHANGE_AUTH_MSG", 848);
    
  public static final GuiMessageKey VCM_SRD_DETAILS_CAPTION = new GuiMessageKey("VCM_SRD_DETAILS_CAPTION", 1024);
  
  /**
   * Detail table columns NAME, STATE, MODE, TICAP; like the deployed and undeployed tables, this
   * table has its own keys for these names.
   */
  public static final GuiMessageKey VCM_SRD_DETAIL_TABLEG_NAME = new GuiMessageKey("VCM_SRD_DETAIL_TABLEG_NAME", 1242);
  public static final GuiMessageKey VCM_SRD_DETAIL_TABLEG_STATE = new GuiMessageKey("VCM_SRD_DETAIL_TABLEG_STATE", 860);
  public static final GuiMessageKey VCM_SRD_DETAIL_TABLEG_MODE = new GuiMessageKey("VCM_SRD_DETAIL_TABLEG_MODE", 1051);
  public static final GuiMessageKey VCM_SRD_DETAIL_TABLEG_TICAP = new GuiMessageKey("VCM_SRD_DETAIL_TABLEG_TICAP", 1096);

  /**
   * Banner keys come as LABEL and HREF sets; ALL_VSE and GWLM_HOME have both forms, while GO_BACK
   * has only a LABEL.
   */
  public static final GuiMessageKey VCM_GWLM_BANNER_CONTROLS_ALL_VSE_LABEL =
    new GuiMessageKey("VCM_GWLM_BANNER_CONTROLS_ALL_VSE_LABEL", 944);
  public static final GuiMessageKey VCM_GWLM_BANNER_CONTROLS_GWLM_HOME_LABEL =
    new GuiMessageKey("VCM_GWLM_BANNER_CONTROLS_GWLM_HOME_LABEL", 824);
  public static final GuiMessageKey VCM_GWLM_BANNER_CONTROLS_GO_BACK_LABEL  =
    new GuiMessageKey("VCM_GWLM_BANNER_CONTROLS_GO_BACK_LABEL", 1188);
  public static final GuiMessageKey VCM_GWLM_BANNER_CONTROLS_ALL_VSE_HREF =
    new GuiMessageKey("VCM_GWLM_BANNER_CONTROLS_ALL_VSE_HREF", 1255);
  public static final GuiMessageKey VCM_GWLM_BANNER_CONTROLS_GWLM_HOME_HREF =
    new GuiMessageKey("VCM_GWLM_BANNER_CONTROLS_GWLM_HOME_HREF", 995);    
    
  // Home page text
  public static final GuiMessageKey HOME_PAGE_SSL_MAN_PAGE_NAME =
    new GuiMessageKey("HOME_PAGE_SSL_MAN_PAGE_NAME", 804);
  /**
   * The documentation path at 1110 and title at 1292 sit under the home-page heading with the SSL
   * page-name key at 804, all split over two lines.
   */
  public static final GuiMessageKey HOME_PAGE_DOC_PATH =
    new GuiMessageKey("HOME_PAGE_DOC_PATH", 1110);
  public static final GuiMessageKey HOME_PAGE_DOC_TITLE =
    new GuiMessageKey("HOME_PAGE_DOC_TITLE", 1292);
    
  /**
   * Home-page monitor section: heading at 1271 and items 1 to 4 at 989, 988, 987, 984, descending
   * with a gap of 3 before the last.
   */
  public static final GuiMessageKey HOME_PAGE_MONITOR = new GuiMessageKey("HOME_PAGE_MONITOR", 1271);  
  public static final GuiMessageKey HOME_PAGE_MONITOR_ITEM1 = new GuiMessageKey("HOME_PAGE_MONITOR_ITEM1", 989);
  public static final GuiMessageKey HOME_PAGE_MONITOR_ITEM2 = new GuiMessageKey("HOME_PAGE_MONITOR_ITEM2", 988);
  public static final GuiMessageKey HOME_PAGE_MONITOR_ITEM3 = new GuiMessageKey("HOME_PAGE_MONITOR_ITEM3", 987);  
  public static final GuiMessageKey HOME_PAGE_MONITOR_ITEM4 = new GuiMessageKey("HOME_PAGE_MONITOR_ITEM4", 984);
  
  /**
   * The add-to-SRD section has a heading, one item, an image key and a caption key; IMAGE at 811
   * and CAPTION at 1093 are not adjacent.
   */
  public static final GuiMessageKey HOME_PAGE_ADD_TO_SRD = new GuiMessageKey("HOME_PAGE_ADD_TO_SRD", 937);
  public static final GuiMessageKey HOME_PAGE_ADD_TO_SRD_ITEM1 = new GuiMessageKey("HOME_PAGE_ADD_TO_SRD_ITEM1", 1281);
  public static final GuiMessageKey HOME_PAGE_ADD_TO_SRD_IMAGE = new GuiMessageKey("HOME_PAGE_ADD_TO_SRD_IMAGE", 811);
  public static final GuiMessageKey HOME_PAGE_ADD_TO_SRD_IMAGE_CAPTION =
    new GuiMessageKey("HOME_PAGE_ADD_TO_SRD_IMAGE_CAPTION", 1093);  

  /**
   * ITEM1 at 845 is declared before ITEM0 at 846, so neither declaration order nor index order
   * matches the suffix order here.
   */
  public static final GuiMessageKey HOME_PAGE_CREATE_FSS = new GuiMessageKey("HOME_PAGE_CREATE_FSS", 1181);
  public static final GuiMessageKey HOME_PAGE_CREATE_FSS_ITEM1 = new GuiMessageKey("HOME_PAGE_CREATE_FSS_ITEM1", 845);
  public static final GuiMessageKey HOME_PAGE_CREATE_FSS_ITEM0 = new GuiMessageKey("HOME_PAGE_CREATE_FSS_ITEM0", 846);
  public static final GuiMessageKey HOME_PAGE_CREATE_FSS_IMAGE = new GuiMessageKey("HOME_PAGE_CREATE_FSS_IMAGE", 900);
  public static final GuiMessageKey HOME_PAGE_CREATE_FSS_IMAGE_CAPTION =
    new GuiMessageKey("HOME_PAGE_CREATE_FSS_IMAGE_CAPTION", 1278);
  
  /**
   * The edit-policy section has two items, ITEM1 at 1073 and ITEM2 at 1071, and no image keys.
   */
  public static final GuiMessageKey HOME_PAGE_EDIT_POLICY = new GuiMessageKey("HOME_PAGE_EDIT_POLICY", 1019);
  public static final GuiMessageKey HOME_PAGE_EDIT_POLICY_ITEM1 = new GuiMessageKey("HOME_PAGE_EDIT_POLICY_ITEM1", 1073);
  public static final GuiMessageKey HOME_PAGE_EDIT_POLICY_ITEM2 = new GuiMessageKey("HOME_PAGE_EDIT_POLICY_ITEM2", 1071);  

  public static final GuiMessageKey HOME_PAGE_EDIT_WORKLOADS = new GuiMessageKey("HOME_PAGE_EDIT_WORKLOADS", 1194);
  public static final GuiMessageKey HOME_PAGE_EDIT_WORKLOADS_ITEM1 = new GuiMessageKey("HOME_PAGE_EDIT_WORKLOADS_ITEM1", 957);

  /**
   * The change-mode section has two items (1114, 1113) and two image and caption pairs: IMAGE1
   * 1044 with caption 1090, IMAGE2 1042 with caption 784.
   */
  public static final GuiMessageKey HOME_PAGE_CHANGE_MODE_SRD = new GuiMessageKey("HOME_PAGE_CHANGE_MODE_SRD", 909);
  public static final GuiMessageKey HOME_PAGE_CHANGE_MODE_SRD_ITEM1 = new GuiMessageKey("HOME_PAGE_CHANGE_MODE_SRD_ITEM1", 1114);
  public static final GuiMessageKey HOME_PAGE_CHANGE_MODE_SRD_ITEM2 = new GuiMessageKey("HOME_PAGE_CHANGE_MODE_SRD_ITEM2", 1113);
  public static final GuiMessageKey HOME_PAGE_CHANGE_MODE_SRD_IMAGE1 = new GuiMessageKey("HOME_PAGE_CHANGE_MODE_SRD_IMAGE1", 1044);
  public static final GuiMessageKey HOME_PAGE_CHANGE_MODE_SRD_IMAGE1_CAPTION =
    new GuiMessageKey("HOME_PAGE_CHANGE_MODE_SRD_IMAGE1_CAPTION", 1090);
  public static final GuiMessageKey HOME_PAGE_CHANGE_MODE_SRD_IMAGE2 = new GuiMessageKey("HOME_PAGE_CHANGE_MODE_SRD_IMAGE2", 1042);
  public static final GuiMessageKey HOME_PAGE_CHANGE_MODE_SRD_IMAGE2_CAPTION =
    new GuiMessageKey("HOME_PAGE_CHANGE_MODE_SRD_IMAGE2_CAPTION", 784);  

  /**
   * The manage-new-host section adds a LINK key at 1157 next to its item, image and caption keys.
   */
  public static final GuiMessageKey HOME_PAGE_MANAGE_NEW_HOST = new GuiMessageKey("HOME_PAGE_MANAGE_NEW_HOST", 1098);
  public static final GuiMessageKey HOME_PAGE_MANAGE_NEW_HOST_ITEM1 = new GuiMessageKey("HOME_PAGE_MANAGE_NEW_HOST_ITEM1", 1221);
  public static final GuiMessageKey HOME_PAGE_MANAGE_NEW_HOST_IMAGE = new GuiMessageKey("HOME_PAGE_MANAGE_NEW_HOST_IMAGE", 1285);
  public static final GuiMessageKey HOME_PAGE_MANAGE_NEW_HOST_IMAGE_CAPTION =
    new GuiMessageKey("HOME_PAGE_MANAGE_NEW_HOST_IMAGE_CAPTION", 1192);
  public static final GuiMessageKey HOME_PAGE_MANAGE_NEW_HOST_LINK =
    new GuiMessageKey("HOME_PAGE_MANAGE_NEW_HOST_LINK", 1157);    
  
  public static final GuiMessageKey HOME_PAGE_CONFIGURE_EVENTS = new GuiMessageKey("HOME_PAGE_CONFIGURE_EVENTS", 1036);
  public static final GuiMessageKey HOME_PAGE_CONFIGURE_EVENTS_ITEM1 = new GuiMessageKey("HOME_PAGE_CONFIGURE_EVENTS_ITEM1", 858);

  /**
   * Home-page security wording has START and END keys for both the not-secure (869, 1095) and
   * secure (1120, 1197) cases, with no LINK piece like the SWP notice has.
   */
  public static final GuiMessageKey HOME_PAGE_NOT_SECURE_START =
    new GuiMessageKey("HOME_PAGE_NOT_SECURE_START", 869);
  public static final GuiMessageKey HOME_PAGE_NOT_SECURE_END =
    new GuiMessageKey("HOME_PAGE_NOT_SECURE_END", 1095);  
  public static final GuiMessageKey HOME_PAGE_SECURE_START =
    new GuiMessageKey("HOME_PAGE_SECURE_START", 1120);  
  public static final GuiMessageKey HOME_PAGE_SECURE_END =
    new GuiMessageKey("HOME_PAGE_SECURE_END", 1197);

  public static final GuiMessageKey HOME_PAGE_GO_TO_SRD_VIEW_LINK =
    new GuiMessageKey("HOME_PAGE_GO_TO_SRD_VIEW_LINK", 902);    
  
  /**
   * Menu title key; like the others it is a plain constant with no further behaviour.
   */
  public static final GuiMessageKey HOME_PAGE_MENU_TITLE =
    new GuiMessageKey("HOME_PAGE_MENU_TITLE", 1136);

  /**
   * Adds no check of its own on the name or index and hands both straight to the superclass. Since
   * it is private, the static fields above are the only instances.
   */
  private GuiMessageKey(String name, int index) {
    super(name, index);
  }

}
