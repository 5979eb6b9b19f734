/*
 * Tests EventStore's persisted event settings, each written to the file as
 * "enabled|disabled:SEVERITY". The class set-up points the etc property at a temporary folder, and
 * each test deletes the properties file first. A fresh copy of EventStore then comes from its own
 * class loader, so its static set-up runs again, and its static methods are called by reflection.
 * Writing with one copy and reading with another checks the defaults, values round-tripping
 * through the file, and properties pushed in at run time.
 */
package com.hp.gwlm.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * EventStore reads its file once, when the class is set up. Each test therefore loads the class
 * afresh (fresh()), so that one copy writes the file and the next reads it back.
 */
public class EventStoreTest {

    /**
     * conf/event.properties inside the temporary etc folder.
     */
    private static File file;
    /**
     * The etc property's value before the tests, restored when they finish.
     */
    private static String oldEtc;

    @BeforeClass
    public static void etcFolder() throws IOException {
        File etc = Files.createTempDirectory("gwlm-etc").toFile();
        new File(etc, "conf").mkdir();
        // setProperty returns the previous value, or null if there was none.
        oldEtc = System.setProperty("com.hp.gwlm.etc", etc.getPath());
        file = new File(etc, "conf/event.properties");
    }

    @AfterClass
    public static void restoreEtc() {
        if (oldEtc == null)
            System.clearProperty("com.hp.gwlm.etc");
        else
            System.setProperty("com.hp.gwlm.etc", oldEtc);
    }

    @Before
    public void noFile() {
        // Each test starts with no file, so the first fresh copy creates it from the defaults.
        file.delete();
    }

    /** A new copy of EventStore, whose static set-up reads (or creates) the file. */
    private static Class fresh() throws Exception {
        final ClassLoader parent = EventStoreTest.class.getClassLoader();
        final String name = EventStore.class.getName();
        ClassLoader loader = new ClassLoader(parent) {
                protected Class loadClass(String cn, boolean resolve) throws ClassNotFoundException {
                    // Only EventStore and its nested classes are defined again here; everything
                    // else comes from the parent, so types such as Properties stay shared.
                    if (!cn.startsWith(name))
                        return super.loadClass(cn, resolve);
                    synchronized (getClassLoadingLock(cn)) {
                        // A class already defined by this loader is returned, because defining the
                        // same name twice in one loader throws LinkageError.
                        Class c = findLoadedClass(cn);
                        if (c != null)
                            return c;
                        // The bytes are read from the parent's class file, so this loader defines
                        // its own copy instead of delegating.
                        try (InputStream in = parent.getResourceAsStream(cn.replace('.', '/') + ".class")) {
                            byte[] b = in.readAllBytes();
                            return defineClass(cn, b, 0, b.length);
                        } catch (IOException e) {
                            throw new ClassNotFoundException(cn, e);
                        }
                    }
                }
            };
        // Initializing the new copy runs its static set-up, which reads or creates the file.
        return Class.forName(name, true, loader);
    }

    private static Object call(Class store, String method, Class[] types, Object[] args)
        throws Exception {
        // Only public methods are found; a null receiver works because every method called here is
        // static.
        Method m = store.getMethod(method, types);
        return m.invoke(null, args);
    }

    private static boolean filtered(Class store, String event) throws Exception {
        return ((Boolean) call(store, "isFiltered", new Class[] { String.class },
                               new Object[] { event })).booleanValue();
    }

    private static Properties onDisk() throws IOException {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            p.load(in);
        }
        return p;
    }

    @Test
    public void missingFileIsCreatedWithTheDefaults() throws Exception {
        Class store = fresh();
        assertTrue(file.exists());
        assertEquals("enabled:CRITICAL", onDisk().getProperty(EventStore.EV_LOG_MSG_SEVERE));
        assertEquals("disabled:INFORMATIONAL", onDisk().getProperty(EventStore.EV_CPU_ADDED));
        // An enabled event is not filtered, and a disabled one is.
        assertFalse(filtered(store, EventStore.EV_LOG_MSG_SEVERE));
        assertTrue(filtered(store, EventStore.EV_CPU_ADDED));
    }

    @Test
    public void writtenSettingsAreReadBack() throws Exception {
        Class writer = fresh();
        Class[] types = new Class[] { String.class, String.class, String.class };
        call(writer, "setEventConfig", types,
             new Object[] { EventStore.EV_CPU_ADDED, EventStore.EV_STATE_ENABLED, "major" });
        call(writer, "setEventConfig", types,
             new Object[] { EventStore.EV_LOG_MSG_SEVERE, EventStore.EV_STATE_DISABLED, "critical" });
        // The file changes only when write is called.
        call(writer, "write", new Class[0], new Object[0]);

        Class reader = fresh();
        assertFalse(filtered(reader, EventStore.EV_CPU_ADDED));
        // The severity was set as "major" and reads back in upper case.
        assertEquals("MAJOR", call(reader, "getSeverity", new Class[] { String.class },
                                   new Object[] { EventStore.EV_CPU_ADDED }));
        // Disabling in the writer shows up as filtered in the reader.
        assertTrue(filtered(reader, EventStore.EV_LOG_MSG_SEVERE));
    }

    @Test
    public void pushedPropertiesEnableOnlyEnabledEvents() throws Exception {
        Properties pushed = new Properties();
        pushed.setProperty(EventStore.EV_CPU_ADDED, "disabled:MINOR");
        pushed.setProperty(EventStore.EV_SRD_DEPLOYED, "enabled:MAJOR");
        Class store = fresh();
        call(store, "setProperties", new Class[] { Properties.class }, new Object[] { pushed });

        assertTrue(filtered(store, EventStore.EV_CPU_ADDED));
        assertFalse(filtered(store, EventStore.EV_SRD_DEPLOYED));
        // An event missing from the pushed properties reports INFORMATIONAL, not its CRITICAL
        // default, so the pushed set replaces the loaded one.
        assertEquals("INFORMATIONAL", call(store, "getSeverity", new Class[] { String.class },
                                           new Object[] { EventStore.EV_LOG_MSG_SEVERE }));
        // a later write keeps what was pushed, not what was read at load
        call(store, "write", new Class[0], new Object[0]);
        // The event not pushed is written as disabled at INFORMATIONAL.
        assertEquals("disabled:INFORMATIONAL", onDisk().getProperty(EventStore.EV_LOG_MSG_SEVERE));
        Class reader = fresh();
        assertTrue(filtered(reader, EventStore.EV_CPU_ADDED));
        assertFalse(filtered(reader, EventStore.EV_SRD_DEPLOYED));
        // A reader of that file sees the pushed states, and the event that was not pushed stays
        // filtered.
        assertTrue(filtered(reader, EventStore.EV_LOG_MSG_SEVERE));
    }
}
