/*
 * Sets up the runtime's shared services in DoServiceContainer at startup. It registers the script
 * engine factory with JavaScript and Lua groups, the log and i18n engines, and the singleton, UI
 * and multiton module factories with their built-in groups. It then registers the page view and
 * page factories and sets the global paths derived from the given directories. Later steps read
 * some services back from the container, so the order of these calls matters.
 */
package frame;

import core.DoServiceContainer;
import core.interfaces.DoII18NEngine;
import core.interfaces.DoILogEngine;
import core.interfaces.DoIMultitonModuleFactory;
import core.interfaces.DoIScriptEngineFactory;
import core.interfaces.DoISingletonModuleGroup;
import core.interfaces.DoIUIModuleFactory;

import frame.coreassemblys.DoSingletonModuleGroupCore;
import frame.coreassemblys.DoSingletonModuleGroupExtend;
import frame.coreassemblys.DoUIModuleGroupExtend;
import frame.framework.DoI18NEngine;
import frame.framework.DoLogEngine;
import frame.framework.DoMultitonModuleFactory;
import frame.framework.DoPageFactory;
import frame.framework.DoScriptEngineFactory;
import frame.framework.DoSingletonModuleFactory;
import frame.framework.DoUIModuleFactory;

import melbevo.DoScriptEngineGroup_javascript;

import torlavio.DoScriptEngineGroup_lua;

public class DoServiceFrame {
    /**
     * Must run before any code reads services from DoServiceContainer; if a step throws, the
     * services set before it stay registered.
     */
    public static void init(String rootDir, String mappingRootDir, String outRootDir, String docDir, boolean keepRootActivity) throws Exception {
        DoIScriptEngineFactory scriptEngineFactory = new DoScriptEngineFactory();
        // DoScriptEngineFactory tries groups in the order they were added, so JavaScript is asked
        // before Lua for each engine type.
        DoServiceContainer.setScriptEngineFactory(scriptEngineFactory);
        scriptEngineFactory.registerGroup(new DoScriptEngineGroup_javascript());
        scriptEngineFactory.registerGroup(new DoScriptEngineGroup_lua());

        DoILogEngine logEngine = new DoLogEngine();
        DoServiceContainer.setLogEngine(logEngine);

        DoII18NEngine i18nEngine = new DoI18NEngine();
        DoServiceContainer.setI18NEngine(i18nEngine);

        DoSingletonModuleFactory singletonModuleFactory = new DoSingletonModuleFactory();
        DoServiceContainer.setSingletonModuleFactory(singletonModuleFactory);
        DoIUIModuleFactory uiModuleFactory = new DoUIModuleFactory();
        DoServiceContainer.setUIModuleFactory(uiModuleFactory);
        uiModuleFactory.registGroup(new DoUIModuleGroupExtend());
        DoIMultitonModuleFactory multitonModuleFactory = new DoMultitonModuleFactory();
        DoServiceContainer.setMultitonModuleFactory(multitonModuleFactory);

        DoISingletonModuleGroup coreGroup = new DoSingletonModuleGroupCore();
        // These calls read the factory back from the container, so they depend on
        // setSingletonModuleFactory having run above.
        DoServiceContainer.getSingletonModuleFactory().registGroup(coreGroup);
        DoServiceContainer.getSingletonModuleFactory().registGroup(new DoSingletonModuleGroupExtend());

        // StartActivityRunnable reads keepRootActivity from this factory to decide whether to
        // finish the root activity after starting the next one.
        DoPageViewFactory pageViewFactory = new DoPageViewFactory(keepRootActivity);
        DoServiceContainer.setPageViewFactory(pageViewFactory);
        DoServiceContainer.setPageFactory(new DoPageFactory());

        // Each path adds a fixed subfolder to its argument; for example, rootDir "/sdcard/x" gives
        // "/sdcard/x/apps".
        DoServiceContainer.getGlobal().setSourceRootPath(rootDir + "/apps");
        DoServiceContainer.getGlobal().setInitDataRootPath(outRootDir + "/initdata");
        DoServiceContainer.getGlobal().setMappingSourceRootPath(mappingRootDir + "/apps");
        DoServiceContainer.getGlobal().setDataRootPath(docDir + "/data");
    }
}
