package core.interfaces;

/**
 * One registered source of script engines, creating one for a file extension.
 */
public interface DoIScriptEngineGroup {
	DoIScriptEngine createScriptEngine(String fileExtension) throws Exception;
}
