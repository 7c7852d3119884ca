/*
 * Runs a background TLS server that accepts one client at a time on the SSL port and forwards the
 * client's bytes to a bridge thread tied to the TCP port. Each pass of run loads the key store,
 * and the trust store when one is given, into a TLS context. It then binds the server socket and
 * loops on accept. After a connection, reads from the TLS stream are copied into the bridge's
 * output stream until either side ends. notifySSL records the load and handshake state and
 * broadcasts an intent only when the combined connected flag changes. setSocketRunning(false)
 * stops every loop and interrupts the thread.
 */
package com.alnolix.pclservice;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alnolix.pclservice.PclService.PclLog;
import com.alnolix.pclutilities.SslObject;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.X509TrustManager;

class SslServerThread extends Thread {

	private static final String TAG = "PCLSERVICELIB_2.13.00";

	/**
	 * States passed to notifySSL; only TO_CONNECT and CONNECTED set any flag, the rest clear both.
	 */
	public enum SslState {
		CERT_TO_LOAD, INVALID_LOAD, TO_CONNECT, HANDSHAKE_INVALID, CONNECTED
	}

	Context m_context;

	public DataOutputStream m_os;
	public DataInputStream m_is;

	private SslObject m_sslKeyStore;
	private SslObject m_sslTrustStore;

	private SSLServerSocketFactory m_factory;
	/**
	 * True exactly when a trust store was supplied; the server socket then requires client
	 * certificates.
	 */
	private boolean m_mutualAuthentication;

	int m_sslPort;
	private int m_tcpPort;

	/**
	 * Last flags recorded by notifySSL, compared against the next state to decide whether to
	 * broadcast.
	 */
	private boolean mSslHandShakeValid = false;
	private boolean mSslLoadValid = false;

	private Boolean m_socketRunning = true;

	public Boolean getSocketRunning() {
		return m_socketRunning;
	}

	/**
	 * Passing false also interrupts the thread so a pending sleep ends early; the loops see the
	 * flag at their next check.
	 */
	public void setSocketRunning(Boolean p_socketRunning) {
		this.m_socketRunning = p_socketRunning;
		if (! m_socketRunning)
			this.interrupt();
	}

	SSLServerSocket m_sslServerSocket = null;

	SSLSocket m_sslSocket = null;

	public SslServerThread(Context _context, SslObject jsonSslKeyStore, int _sslPort, int _tcpPort, SslObject jsonSslTrustStore) {
		m_context = _context;

		m_sslKeyStore = jsonSslKeyStore;
		m_sslTrustStore = jsonSslTrustStore;

		if (jsonSslTrustStore != null) {
			PclLog.d(TAG, "Mutual Authentification required");
			m_mutualAuthentication = true;
		} else {
			m_mutualAuthentication = false;
		}
		m_factory = null;

		m_sslPort = _sslPort;
		m_tcpPort = _tcpPort;
	}
	
	/**
	 * Builds m_factory from the key store and the optional trust store, then reports TO_CONNECT;
	 * returns false on any failure, which makes run exit.
	 */
	private boolean initSslContext() {
		boolean status = true;
		try {
            SSLContext sslContext = SSLContext.getInstance("TLS");

			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());

            KeyStore keyStore = KeyStore.getInstance("PKCS12");

            X509TrustManager[] trustManager = null;

            FileInputStream keystoreInput = null;
            try {
				// A file path takes priority; otherwise the store is read from another package's
				// private files by name.
				String keyPath = m_sslKeyStore.getPath();
				if (keyPath != null)
					keystoreInput = new FileInputStream(keyPath);
				else
					keystoreInput = m_context.createPackageContext(m_sslKeyStore.getPackage(), 0).openFileInput(m_sslKeyStore.getName());

                keyStore.load(keystoreInput, m_sslKeyStore.getPassword().toCharArray());
                kmf.init(keyStore, m_sslKeyStore.getPassword().toCharArray());

                // Check Validity
                Enumeration a = keyStore.aliases();
                // Each alias's certificate must be inside its validity period, or checkValidity
                // throws and the load is reported invalid.
                do{
                    X509Certificate cert = (X509Certificate) keyStore.getCertificate((String)a.nextElement());
                    cert.checkValidity();
                } while (a.hasMoreElements());
            } catch (FileNotFoundException | KeyStoreException | CertificateNotYetValidException | CertificateExpiredException | NullPointerException e) {
				// Only these listed failures broadcast INVALID_LOAD; every error is rewrapped so
				// the outer catch logs it and returns false.
				notifySSL(SslState.INVALID_LOAD);
                throw new Exception(e);
			} catch (Exception e) {
                throw new Exception(e);
            } finally {
                if (keystoreInput != null) {
                    try {
                        keystoreInput.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

			if (m_sslTrustStore != null) {
                try {
				String trustPath = m_sslTrustStore.getPath();
				if (trustPath != null)
					keystoreInput = new FileInputStream(trustPath);
				else
					keystoreInput = m_context.createPackageContext(m_sslTrustStore.getPackage(), 0).openFileInput(m_sslTrustStore.getName());

                // The trust store stream is handed to PCLTrustManager, which is used instead of
                // the platform default trust managers.
                trustManager = new X509TrustManager[] { new PCLTrustManager(keystoreInput) };

                } catch (FileNotFoundException | KeyStoreException | CertificateNotYetValidException | CertificateExpiredException | NullPointerException | NoSuchAlgorithmException e) {
                    notifySSL(SslState.INVALID_LOAD);
                    throw new Exception(e);
                } catch (Exception e) {
                    throw new Exception(e);
                } finally {
                    if (keystoreInput != null) {
                        try {
                            keystoreInput.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // trustManager stays null without a trust store, so the default trust managers apply.
            sslContext.init(kmf.getKeyManagers(), trustManager, new SecureRandom());

            m_factory = sslContext.getServerSocketFactory();

        } catch (Exception e) {
            PclLog.w(TAG, getClass().getName() + String.format("(%d) initSslContext Exception: ", m_sslPort) + Log.getStackTraceString(e));
            status = false;
        }
        if (status)
            notifySSL(SslState.TO_CONNECT);
        return status;
	}

	/**
	 * Broadcasts SSL_STATE only when "loaded and connected" differs from the previous call.
	 * Example: after TO_CONNECT, which is false, CONNECTED gives true, so true is broadcast; a
	 * later HANDSHAKE_INVALID broadcasts false; a following TO_CONNECT is false again, so nothing
	 * is sent.
	 */
	public void notifySSL(SslState state) {
		PclLog.w(TAG, getClass().getName() + String.format("(%d) notifySSL %s", m_sslPort, state.toString()));

		Intent intent = new Intent();
		intent.setAction("com.alnolix.pclservice.intent.action.SSL_NOTIFY");

		boolean toConnect = false;
		boolean connected = false;

		switch (state) {
		case TO_CONNECT:
			toConnect = true;
			break;
		case CONNECTED:
			toConnect = true;
			connected = true;
			break;
		default:
			break;
		}
		if ((toConnect && connected) != (mSslLoadValid && mSslHandShakeValid)) {
			intent.putExtra("SSL_STATE", (toConnect && connected));
			m_context.sendBroadcast(intent);
		}
		mSslLoadValid = toConnect;
		mSslHandShakeValid = connected;
	}

	/**
	 * Keeps retrying while the port is busy, pausing one second per attempt, until bind succeeds
	 * or the running flag drops; any other error ends with false.
	 */
	private boolean createSslServerSocket() {
		while (m_socketRunning) {
			PclLog.d(TAG, getClass().getName() + String.format("(%d) CREATE sslServerSocket", m_sslPort));
			try {
				m_sslServerSocket = (SSLServerSocket) m_factory.createServerSocket();
                m_sslServerSocket.setEnabledProtocols(new String[]{"TLSv1", "TLSv1.1", "TLSv1.2"});

                // Client certificates are demanded only in the mutual mode set by the constructor.
                m_sslServerSocket.setNeedClientAuth(m_mutualAuthentication);

				m_sslServerSocket.setReuseAddress(true);

				// A one-second accept timeout lets run re-check the running flag each second while
				// idle.
				m_sslServerSocket.setSoTimeout(1000);

				m_sslServerSocket.bind(new InetSocketAddress(m_sslPort));

				return true;
			} catch (BindException e) {
				PclLog.e(TAG, getClass().getName() + String.format("(%d) createSslServerSocket BindException: ", m_sslPort) + Log.getStackTraceString(e));
				try {
					// The unbound socket from this attempt is closed before the next attempt
					// creates a new one.
					if (m_sslServerSocket != null) {
						m_sslServerSocket.close();
					}
				} catch (IOException e1) {
					PclLog.e(TAG, getClass().getName() + String.format("(%d) IOException: ", m_sslPort) + Log.getStackTraceString(e1));
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
					PclLog.i(TAG, e1.getMessage());
				}
			} catch (Exception e) {
				PclLog.e(TAG, getClass().getName() + String.format("(%d) createSslServerSocket Exception: ", m_sslPort) + Log.getStackTraceString(e));
				return false;
			}
		}
		PclLog.w(TAG, getClass().getName() + String.format("(%d) createSslServerSocket aborted", m_sslPort));
		return false;
	}

	private void closeSocket() {
		try {
			if (m_sslSocket != null) {
				PclLog.d(TAG, getClass().getName() + String.format("(%d) CLOSE sslSocket", m_sslPort));
				m_sslSocket.close();
			}
		} catch (IOException e) {
			PclLog.e(TAG, getClass().getName() + String.format("(%d) IOException: ", m_sslPort) + Log.getStackTraceString(e));
		}

	}

	/**
	 * Each stream is closed separately so a failure on one still lets the other close; the fields
	 * are not reset to null.
	 */
	private void closeStreams() {

		try {
			if (m_os != null) {
				PclLog.d(TAG, getClass().getName() + String.format("(%d) CLOSE os", m_sslPort));
				m_os.close();
			}
		} catch (IOException e) {
			PclLog.e(TAG, getClass().getName() + String.format("(%d) IOException: ", m_sslPort) + Log.getStackTraceString(e));
		}

		try {
			if (m_is != null) {
				PclLog.d(TAG, getClass().getName() + String.format("(%d) CLOSE is", m_sslPort));
				m_is.close();
			}
		} catch (IOException e) {
			PclLog.e(TAG, getClass().getName() + String.format("(%d) IOException", m_sslPort) + Log.getStackTraceString(e));
		}
	}

	/**
	 * Closes the client streams and socket before the listening socket, releasing everything for
	 * the next outer pass.
	 */
	private void clean() {
		closeStreams();
		closeSocket();

		try {
			if (m_sslServerSocket != null) {
				PclLog.d(TAG, getClass().getName() + String.format("(%d) CLOSE sslServerSocket", m_sslPort));
				m_sslServerSocket.close();
			}
		} catch (IOException e) {
			PclLog.e(TAG, getClass().getName() + String.format("(%d) IOException", m_sslPort) + Log.getStackTraceString(e));
		}

	}

	@Override
	public void run() {

		PclLog.d(TAG, getClass().getName() + String.format("(%d) START THREAD", m_sslPort));

		// Each outer pass rebuilds the TLS context and server socket, so store files are reread
		// after the accept loop breaks.
		while (m_socketRunning) {

			if (initSslContext() == false)
				return;

			if (createSslServerSocket() == false)
				return;

			while (m_socketRunning) {

				try {
					m_sslSocket = (SSLSocket) m_sslServerSocket.accept();
				} catch (SocketTimeoutException e) {
					// Timeout just loops back so the running flag is checked again.
					continue;
				} catch (Exception e) {
					PclLog.w(TAG, getClass().getName() + String.format("(%d) Exception: ", m_sslPort) + Log.getStackTraceString(e));
					break;
				}

				PclLog.d(TAG, getClass().getName() + String.format("(%d) ACCEPTED", m_sslPort));

				try {
					// Client reads time out after five seconds so the copy loop can notice a
					// stopped flag or a dead bridge.
					m_sslSocket.setSoTimeout(5000);

					m_os = new DataOutputStream(m_sslSocket.getOutputStream());
					m_is = new DataInputStream(m_sslSocket.getInputStream());

				} catch (SSLHandshakeException e) {
					PclLog.w(TAG, getClass().getName() + String.format("(%d) Exception: ", m_sslPort) + Log.getStackTraceString(e));
					notifySSL(SslState.HANDSHAKE_INVALID);
					closeStreams();
					closeSocket();
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e1) {
						Log.i(TAG, getClass().getName()+String.format("(%d) Exception", m_sslPort), e1);
					}
					break;
				} catch (Exception e) {
					PclLog.i(TAG, getClass().getName() + String.format("(%d) Exception: ", m_sslPort) + Log.getStackTraceString(e));

					closeStreams();
					closeSocket();

					try {
						Thread.sleep(1000);
					} catch (InterruptedException e1) {
						Log.w(TAG, getClass().getName()+String.format("(%d) Exception", m_sslPort), e1);
					}
					continue;
				}

				if (m_sslSocket != null){
					notifySSL(SslState.CONNECTED);
				}

				PclLog.d(TAG, getClass().getName() + String.format("(%d) START BRIDGE on port %d", m_sslPort, m_tcpPort));
				// A new bridge thread per client; its m_os receives the client's data and its m_is
				// is closed on errors.
				SslToIpBridgeThread sslToIpBridgeThread = new SslToIpBridgeThread(m_tcpPort, this);
				sslToIpBridgeThread.start();

				// Copies while the service runs and the bridge thread is alive; a bridge that ends
				// stops forwarding for this client.
				while (m_socketRunning && m_sslSocket != null && sslToIpBridgeThread.isAlive()) {

					byte[] buffer = new byte[1024];
					int len = 0;
					try {

						len = m_is.read(buffer);
						// A negative length means the client closed the stream; throwing reuses
						// the cleanup path below.
						if (len < 0) {
							PclLog.d(TAG, getClass().getName() + String.format("(%d) READ len=%d", m_sslPort, len));
							throw new Exception();
						}

						// Bytes are dropped while the bridge has no output stream yet; zero-length
						// reads write nothing.
						if (null != sslToIpBridgeThread.m_os && len > 0) {

							sslToIpBridgeThread.m_os.write(buffer, 0, len);
						}
					} catch (SocketTimeoutException ex) {
						continue;
					} catch (Exception ex) {
						PclLog.i(TAG, getClass().getName() + String.format("(%d) Exception: ", m_sslPort) + Log.getStackTraceString(ex));
						try {
							// Closing the bridge's input before interrupting it can unblock a read
							// in that thread.
							if (null != sslToIpBridgeThread.m_is) {
								sslToIpBridgeThread.m_is.close();
							}
						} catch (Exception e) {
							PclLog.e(TAG, getClass().getName() + String.format("(%d) Exception: ", m_sslPort) + Log.getStackTraceString(e));
						}
						PclLog.d(TAG, getClass().getName() + String.format("(%d) INTERRUPT bridgeThread", m_sslPort));
						sslToIpBridgeThread.interrupt();

						closeStreams();
						closeSocket();
						break;
					}
				}
				PclLog.d(TAG, getClass().getName() + String.format("(%d) STOP BRIDGE", m_sslPort));
				// Runs again after the catch path already closed these; this also covers exits
				// where the bridge died or the flag dropped.
				closeStreams();
				closeSocket();
			}

			clean();

			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				PclLog.d(TAG, getClass().getName() + String.format("(%d) %s", m_sslPort, e.getMessage()));
				// The interrupt flag is set again so a stop request during this pause is not lost.
				this.interrupt();
			}
		}

		PclLog.d(TAG, getClass().getName() + String.format("(%d) STOP THREAD", m_sslPort));
	}
}
