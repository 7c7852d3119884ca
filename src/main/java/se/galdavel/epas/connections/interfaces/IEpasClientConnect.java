package se.galdavel.epas.connections.interfaces;

import se.galdavel.epas.responses.LoginResponse;
import se.galdavel.epas.responses.LogoutResponse;
import se.galdavel.epas.services.ApiDefinitions;
import se.galdavel.epas.utils.TerminalFeatures;
import se.galdavel.epas.utils.export.Pair;

/**
 * Each operation returns an ApiResult. login and logout pair that result with the parsed response.
 */
public interface IEpasClientConnect {
	IEpasClientSender getEpasClientSender();
	/**
	 * These are the features the terminal announced at login.
	 */
	TerminalFeatures getFeatures();
	ApiDefinitions.ApiResult connectNetwork(ApiDefinitions.TerminalNetworkConnection connection, Object... options);
	ApiDefinitions.ApiResult disconnect();
	Pair<ApiDefinitions.ApiResult, LoginResponse> login(ApiDefinitions.TerminalEnvironment terminalEnvironment);
	Pair<ApiDefinitions.ApiResult, LogoutResponse> logout();
}
