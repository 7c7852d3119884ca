/*
 * Manages one terminal connection and the login and logout exchange over it. The constructor
 * builds a sender and a receiver that shares that sender and the handler. connectNetwork creates
 * or reuses a socket connection under the shared lock, then hands the current connection to the
 * sender; the connection is null after a failed connect. login and logout build a request, send it
 * through the sender and wait for the parsed response, and login also sets language ids, a global
 * terminal id and the terminal features that getFeatures returns.
 */
package se.galdavel.epas.connections.classes;

import java.util.concurrent.locks.Lock;

import se.galdavel.epas.connections.interfaces.IConnection;
import se.galdavel.epas.connections.interfaces.IEpasClientConnect;
import se.galdavel.epas.connections.interfaces.IEpasClientReceiver;
import se.galdavel.epas.connections.interfaces.IEpasClientSender;
import se.galdavel.epas.messages.EpasLogin;
import se.galdavel.epas.messages.EpasLogout;
import se.galdavel.epas.responses.LoginResponse;
import se.galdavel.epas.responses.LogoutResponse;
import se.galdavel.epas.services.ApiDefinitions;
import se.galdavel.epas.services.ApplicationSettings;
import se.galdavel.epas.utils.LanguageMetaData;
import se.galdavel.epas.utils.Logger;
import se.galdavel.epas.utils.StringLibrary;
import org.apache.commons.lang3.StringUtils;
import se.galdavel.epas.utils.TerminalFeatures;
import se.galdavel.epas.utils.export.Globals;
import se.galdavel.epas.utils.export.Pair;

/**
 * @exclude
 */
class EpasClientConnect implements IEpasClientConnect
   {
   /**
    * Records which kind of connection mConn holds; connectNetwork only reuses an existing
    * connection when this is NETWORK, and disconnect resets it to UNKNOWN.
    */
   private enum ConnectionType
      {
      UNKNOWN,
      NETWORK,
      USB
      }

   /**
    * Lock supplied by the caller; it guards replacing and clearing mConn in connectNetwork and
    * disconnect.
    */
   private Lock mConnLock = null;
   private IEpasClientReceiver mEpasClientReceiver = null;
   private IEpasClientSender mEpasClientSender = null;
   private EpasClientHandler mAppScheduler = null;
   private IConnection mConn = null;
   private ConnectionType mConnectionType = ConnectionType.UNKNOWN;
   protected ApplicationSettings mSettings;
   /**
    * Stays null until a login returns a non-null response.
    */
   private TerminalFeatures _features;

   public EpasClientConnect(Lock ConnLock, ApplicationSettings applicationSettings, EpasClientHandler AppScheduler)
      {
      mConnLock = ConnLock;
      mSettings = applicationSettings;
      mEpasClientSender = new EpasClientSender(mSettings);
      // The receiver gets the same sender instance created just above, so the cast to the concrete
      // class always succeeds.
      mEpasClientReceiver = new EpasClientReceiver((EpasClientSender) mEpasClientSender, mSettings, AppScheduler);
      mAppScheduler = AppScheduler;
      }

   @Override
   public IEpasClientSender getEpasClientSender()
      {
      return mEpasClientSender;
      }


   @Override
   public TerminalFeatures getFeatures()
      {
      return _features;
      }

   @Override
   public ApiDefinitions.ApiResult connectNetwork(ApiDefinitions.TerminalNetworkConnection TerminalNetworkconnection, Object... options)
      {
      ApiDefinitions.ApiResult result = ApiDefinitions.ApiResult.ErrorConnectionFailure;

      // The lock is taken with lock() and released in a finally block, so an exception from
      // connect() or the cast does not leave it held.
      mConnLock.lock();
      try
      {

      boolean oForceNewConnection = false;
      // If present, options[0] must be a Boolean; true forces the existing connection to be
      // replaced. Any other type throws inside the try, so the lock is still released.
      if (options != null && options.length > 0)
         oForceNewConnection = (boolean) options[0];

      // Example: an existing network connection and no options gives OK at once, without
      // reconnecting.
      if (mConn != null && !oForceNewConnection && mConnectionType == ConnectionType.NETWORK)
         result = ApiDefinitions.ApiResult.OK;
      else
         {
         // we don't have a connection or request a new connection
         if (mConn != null)
            mConn.disconnect();

         mConn = new SocketConnection(TerminalNetworkconnection, mSettings, mEpasClientReceiver, mAppScheduler);

         if (mConn.connect())
            {
            mConnectionType = ConnectionType.NETWORK;
            result = ApiDefinitions.ApiResult.OK;
            }
         else
            disconnect();
         }

      }
      finally
      {
      mConnLock.unlock();
      }

      // Runs after the lock is released, so the sender always gets whatever mConn holds at that
      // point.
      mEpasClientSender.setTerminalConnection(mConn);

      return result;
      }

   @Override
   public ApiDefinitions.ApiResult disconnect()
      {
      ApiDefinitions.ApiResult result = ApiDefinitions.ApiResult.OK;

      mConnLock.lock();
      // we need connection in order to disconnect from it
      if (mConn != null)
         {
         mConn.disconnect();
         mConn = null;
         }
      mConnLock.unlock();

      // The type is reset outside the lock, after mConn has been cleared.
      mConnectionType = ConnectionType.UNKNOWN;

      return result;
      }

   @Override
   public Pair<ApiDefinitions.ApiResult, LoginResponse> login(ApiDefinitions.TerminalEnvironment terminalEnvironmentInput)
      {
      LoginResponse loginResponse = null;
      ApiDefinitions.ApiResult result = ApiDefinitions.ApiResult.ErrorInvalidParameter;

      // A missing or incomplete environment returns ErrorInvalidParameter with a null response,
      // and nothing is sent.
      if (terminalEnvironmentInput == null || !terminalEnvironmentInput.IsComplete())
         {
         // no environment passed or not all fields are set.
         }
      else
         {
         // The language code is looked up as ISO 639-1; when it matches, both merchant and
         // cardholder languages are set, and a lookup exception is swallowed so login still goes
         // ahead.
         if (StringUtils.isNoneEmpty(terminalEnvironmentInput.GetLanguageCode()))
            {
            try
               {
               LanguageMetaData lmd = StringLibrary.getInstance().findByIso639_1(terminalEnvironmentInput.GetLanguageCode());
               if (lmd != null)
                  {
                  StringLibrary.getInstance().mMerchantLanguage = lmd.mLanguageId;
                  StringLibrary.getInstance().mCardholderLanguage = lmd.mLanguageId;
                  }
               }
            catch (Exception ex)
               {
               }
            }

         // Stored globally before the request is sent, so it stays set even when login fails.
         Globals.getInstance().mTspId = terminalEnvironmentInput.TerminalId;

         try
            {
            EpasLogin epasLogin = EpasLogin.generateRequest(terminalEnvironmentInput);

            // Long.MAX_VALUE is passed as the wait argument for the response.
            Pair<ApiDefinitions.ApiResult, Object> retVal = mEpasClientSender.sendAndParseResponse(epasLogin, Long.MAX_VALUE);

            loginResponse = (LoginResponse) retVal.getValue();
            if (loginResponse != null)
               {
               // Features are only replaced when a response arrives; otherwise the earlier value
               // is kept.
               _features = new TerminalFeatures(loginResponse.featureVersions);
               }

            result = retVal.getKey();
            }
         catch (Exception ex)
            {
            Logger.Error("Exception in Connect: " + ex.getMessage());
            // Any exception, including a failed cast of the response, is reported as a connection
            // failure, and loginResponse may still be null.
            result = ApiDefinitions.ApiResult.ErrorConnectionFailure;
            }
         }

      return new Pair<ApiDefinitions.ApiResult, LoginResponse>(result, loginResponse);
      }

   @Override
   public Pair<ApiDefinitions.ApiResult, LogoutResponse> logout()
      {
      ApiDefinitions.ApiResult result;
      LogoutResponse res = null;

      try
         {
         EpasLogout epasLogout = EpasLogout.generateRequest();

         // Same send-and-wait pattern as login, with Long.MAX_VALUE as the wait argument.
         Pair<ApiDefinitions.ApiResult, Object> retVal = mEpasClientSender.sendAndParseResponse(epasLogout, Long.MAX_VALUE);

         res = (LogoutResponse) retVal.getValue();
         result = retVal.getKey();
         }
      catch (Exception ex)
         {
         Logger.Error("Exception in Connect: " + ex.getMessage());
         // res keeps whatever was assigned before the exception, often null.
         result = ApiDefinitions.ApiResult.ErrorConnectionFailure;
         }
      return new Pair<ApiDefinitions.ApiResult, LogoutResponse>(result, res);
      }
   }
