package core.interfaces;

/**
 * Contract that creates script engines per app, page, script type and source, and accepts group
 * registrations.
 */
public interface DoIScriptEngineFactory {
	DoIScriptEngine createScriptEngine(DoIApp app, DoIPage pageModel, String scriptType, String sourceName) throws Exception;

	void registerGroup(DoIScriptEngineGroup group);
}
