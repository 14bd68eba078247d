/*
 * Runs an SSH session as an Android VPN. The start action in onStart takes a wake lock, can start
 * an AuthThread, and runs TunnelRunnable on a worker thread. connectTunnel opens the SSH
 * connection with proxy data chosen from the stored tunnel type and connection mode, authenticates
 * by password, and opens a dynamic port forwarder on port 1080. createVPN then builds the VPN
 * interface and hands it to a packet relay and an optional DNS server. Log lines and status
 * changes from any thread are posted to a Handler, which updates the log queue, notification and
 * listener. The flags stopped, retrying, reconnectInProgress and connected are shared across
 * threads and decide whether a lost session is retried.
 */
package renz.javacodez.vpn.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.VpnService;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import app.nptunnelprimefree.R;

import com.trilead.ssh2.Connection;
import com.trilead.ssh2.ConnectionMonitor;
import com.trilead.ssh2.DynamicPortForwarder;
import com.trilead.ssh2.HTTPProxyData;
import com.trilead.ssh2.InteractiveCallback;
import com.trilead.ssh2.KnownHosts;
import com.trilead.ssh2.ServerHostKeyVerifier;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import renz.javacodez.vpn.activities.RCODEVPNMain;

import unnamed.AuthThread;
import unnamed.DnsListener;
import unnamed.DnsServer;
import unnamed.IpNetwork;
import unnamed.LogEntry;
import unnamed.PacketRelay;
import unnamed.PreferenceStore;
import unnamed.RelayListener;
import unnamed.RouteTable;
import unnamed.StringDecoder;
import unnamed.StringTable;
import unnamed.SystemUtils;
import unnamed.TunnelProxyData;
import unnamed.TunnelRunnable;
import unnamed.VpnAddress;
import unnamed.VpnBridge;

/**
 * Serves as host-key verifier, keyboard-interactive responder and connection monitor for the
 * Connection it owns, and as the callback of its own Handler.
 */
public class SSHTunnelService extends VpnService
		implements ServerHostKeyVerifier,
		InteractiveCallback,
		ConnectionMonitor, Handler.Callback {

	/**
	 * Created in onCreate; log returns silently while it is still null.
	 */
	public Handler handler;
	public PowerManager.WakeLock wakeLock;
	public SharedPreferences preferences = null;
	public Connection connection;
	public DynamicPortForwarder portForwarder = null;
	/**
	 * Set once connect succeeds; the authentication loop in connectTunnel only runs while it is
	 * true.
	 */
	public boolean tunnelRunning = false;
	/**
	 * Filled by handleMessage for message 0 and emptied when the status becomes R.string.a19.
	 */
	public ArrayDeque<LogEntry> logQueue = new ArrayDeque<>();

	// status related variables
	public int statusResId = R.string.a14;
	public NotificationManager notificationManager;
	public Notification.Builder notificationBuilder;
	/**
	 * True during each attempt in reconnect; together with reconnectInProgress it keeps a second
	 * reconnect loop from starting.
	 */
	public boolean retrying = false;
	public StatusListener listener;
	/**
	 * Volatile because stopTunnel and its helper thread set it while the reconnect loop reads it
	 * on another thread.
	 */
	public volatile boolean stopped = false;
	public ParcelFileDescriptor tunnelInterface;
	public AuthThread authThread;
	public DnsServer dnsServer;
	public PacketRelay packetRelay;
	/**
	 * Counted down by stopTunnel's helper thread, releasing anything waiting on it.
	 */
	public CountDownLatch latch;
	public PreferenceStore settings;
	/**
	 * Starts at 2222; for tunnel type 5, onStart replaces it with the result of findFreePort(2222,
	 * 9), and connectTunnel uses it as that type's proxy port.
	 */
	public int socksPort = 2222;
	/**
	 * Set true by createVPN and false on loss, failure or stop; reconnect keeps looping while it
	 * is false.
	 */
	public volatile boolean connected = false;
	/**
	 * Only the first loss without a network fills this; later losses keep that message.
	 */
	public String errorMessage = null;
	public boolean reconnectInProgress = false;

	/**
	 * Receives every status id on the handler's thread; handleMessage calls it without a null
	 * check, so it must be set before the first status is posted.
	 */
	public interface StatusListener {
		void onStatus(int resId);
	}

	static {
		StringDecoder.decode(-139837532737640L);
		StringDecoder.decode(-139794583064680L);
		StringDecoder.decode(-139901957247080L);
		StringDecoder.decode(-139687208882280L);
		StringDecoder.decode(-139639964242024L);
		StringDecoder.decode(-139738748489832L);
		StringDecoder.decode(-140653576523880L);
		StringDecoder.decode(-140623511752808L);
	}

	/**
	 * Called by the SSH library when the session drops. With no active network the service tears
	 * everything down and sets stopped, so nothing retries. Otherwise it reconnects unless the
	 * reason's message contains a fixed text.
	 */
	@Override
	public void connectionLost(Throwable reason) {
		log(StringDecoder.decode(-73613432000616L) + reason.getMessage());
		connected = false;
		boolean networkAvailable = false;
		ConnectivityManager checker = (ConnectivityManager) getSystemService(StringDecoder.decode(-70624134762600L));
		networkAvailable = checker.getActiveNetworkInfo() != null;
		if (!networkAvailable) {
			if (errorMessage == null)
				errorMessage = getString(R.string.a5j);
		}

		if (!networkAvailable) {
			// no network: shut the service down instead of retrying
			log(StringDecoder.decode(-70967732146280L));
			stopWorkers();
			if (wakeLock != null && wakeLock.isHeld())
				wakeLock.release();
			try {
				if (portForwarder != null)
					portForwarder.close();
			} catch (Exception e) {
			}
			stopForeground(true);
			stopSelf();
			stopped = true;
			retrying = false;
			tunnelRunning = false;
			return;
		}

		// String.valueOf turns a null message into the text "null", so a reason without a message
		// still reaches the check and triggers a reconnect.
		if (!String.valueOf(reason.getMessage()).contains(StringDecoder.decode(-73450223243368L))) {
			reconnect();
		}
	}

	/**
	 * Blocks the calling thread, retrying connectTunnel every 100 ms until it succeeds or stopped
	 * is set. onStart therefore runs it on a new thread.
	 */
	public void reconnect() {

		// Only one loop may run; stopTunnel sets stopped, so no loop starts after a stop.
		if (stopped || retrying || reconnectInProgress)
			return;
		reconnectInProgress = true;

		// stopWorkers closes the relay, interface and DNS server on its own thread, so they may
		// still be closing when the first new attempt starts.
		stopWorkers();

		if (connection != null)
			connection.close();

		try {
			if (portForwarder != null)
				portForwarder.close();
		} catch (Exception e) {
		}

		showStatus(R.string.a14);

		while (!stopped && !connected) {
			retrying = true;
			log(StringDecoder.decode(-73463108145256L));
			showStatus(R.string.a19);
			try {
				connectTunnel();
				// Success clears both guards, so a later loss can start a fresh reconnect.
				retrying = false;
				reconnectInProgress = false;
				return;
			} catch (Exception e) {
				connected = false;
				log(StringDecoder.decode(-73269834616936L));
				retrying = false;
				try {
					// An interrupt during the pause ends the loop and clears the guard, so a later
					// reconnect is not blocked.
					Thread.sleep(100);
				} catch (InterruptedException ex) {
					reconnectInProgress = false;
					return;
				}
			}
		}
		reconnectInProgress = false;
	}

	/**
	 * Throws a bare Exception after closing the connection if connecting, authenticating or
	 * forwarding fails. On a normal return, createVPN has already started the relay.
	 */
	public final void connectTunnel() throws Exception {

		showStatus(R.string.a13);

		stopped = false;
		boolean isConnected = false;

		try {
			// read host and port from the preferences
			log(StringDecoder.decode(-74317806637160L));
			int connectionMode = settings.getConnectionMode();
			String hostname = settings.getServerHost();
			int serverport = settings.getServerPort();

			// Modes 3, 4 and 5 take the alternate port; mode 5 is overridden again below. Example:
			// mode 3 with alternate port 8080 dials the server host on 8080.
			if (settings.getConnectionMode() == 3 || settings.getConnectionMode() == 4 || settings.getConnectionMode() == 5) {
				serverport = settings.getAlternatePort();
			}

			// By operator precedence this is (proxy enabled and mode 2) or mode 5, so mode 5
			// always dials the proxy host on port 80, and mode 2 does so only when the proxy is
			// enabled.
			if (settings.isProxyEnabled() && connectionMode == 2 ||
					connectionMode == 5) {
				hostname = settings.getProxyHost();
				serverport = 80;
			}

			// Tunnel type 1 with mode 2 dials hostname/serverport through TunnelProxyData to the
			// stored proxy. Type 5 ignores them and dials the stored server on port 22 through
			// TunnelProxyData at socksPort. Every other case goes through an HTTP proxy on
			// PreferenceStore.localProxyPort.
			if (settings.getTunnelType() == 1 && settings.getConnectionMode() == 2) {
				connection = new Connection(hostname, serverport);
				connection.setProxyData(new TunnelProxyData(this, settings.getProxyHost(), Integer.parseInt(settings.getProxyPort()), false));
				connection.setCompression(true);//set compression true

			} else if (settings.getTunnelType() == 5) {
				connection = new Connection(settings.getServerHost(), 22);
				connection.setProxyData(new TunnelProxyData(this, StringDecoder.decode(-73072266121320L), socksPort, true));
				connection.setCompression(true);//set compression true

			} else {
				connection = new Connection(hostname, serverport);
				connection.setProxyData(new HTTPProxyData(StringDecoder.decode(-72891877494888L), PreferenceStore.localProxyPort));
				connection.setCompression(true);//set compression true
			}

			// Registered before connect so a drop at any later point reaches connectionLost.
			connection.addConnectionMonitor(SSHTunnelService.this);
			// Passing this as verifier makes verifyServerHostKey decide on the server key; the two
			// values are the connect and key-exchange timeouts in milliseconds.
			connection.connect(SSHTunnelService.this, 30000, 30000); //set connection timeout

			isConnected = true;
			tunnelRunning = true;
		} catch (Exception e) {
			isConnected = false;
			log(StringDecoder.decode(-72848927821928L) + e.getMessage());
		}

		if (isConnected) {
			try {
				// With retryPost < 1, authenticate runs at most once, followed by a one-second
				// wait.
				int retryPost = 0;
				while (isConnected && tunnelRunning && !connection.isAuthenticationComplete() && retryPost < 1) {
					retryPost++;
					authenticate();
					Thread.sleep(1000);
				}

				// check if authenticated
				isConnected = connection.isAuthenticationComplete();
			} catch (Exception e) {
				isConnected = false;
			}
		}

		if (isConnected) {
			try {
				// The packet relay below is given the same port 1080.
				portForwarder = connection.createDynamicPortForwarder(1080); // create port forwarding
				log(StringDecoder.decode(-70783048552552L));
			} catch (Exception e) {
				isConnected = false;
				log(StringDecoder.decode(-70710034108520L) + e.getMessage()); // log error
				Log.e(StringDecoder.decode(-70684264304744L), StringDecoder.decode(-70778753585256L), e);
			}
		}

		if (!isConnected) {
			// connecting, authenticating or port forwarding failed: the session is closed first
			if (connection != null)
				connection.close();
			throw new Exception();
		}
		log(StringDecoder.decode(-71921214885992L));

		createVPN();
	}

	/**
	 * Builds and starts the VPN interface. A prefix-0 route is included and the SSH server's own
	 * /32 is excluded, so the tunnel's carrier connection does not loop into the VPN. The DNS
	 * server and packet relay are then started on the interface.
	 */
	private void createVPN() throws Exception {

		showStatus(R.string.a12);
		// Set first; if a later step throws, reconnect's catch clears it again.
		connected = true;

		settings = PreferenceStore.getInstance(SSHTunnelService.this);
		String primaryDns = StringDecoder.decode(-72015704166504L);
		String secondaryDns = StringDecoder.decode(-71981344428136L);
		// The local DNS port is searched from 8091 and reused both by DnsServer and by the relay's
		// DNS argument.
		final int dnsPort = SystemUtils.findFreePort(8091, 10);
		VpnAddress vpnAddress = new VpnAddress(7, null);
		String tunAddress = vpnAddress.address;

		int tunPrefix = vpnAddress.getPrefixLength();
		String peerAddress = vpnAddress.getPeerAddress();
		Locale.setDefault(new Locale(StringDecoder.decode(-71809545736296L)));
		VpnService.Builder builder = new VpnService.Builder();
		builder.setSession(getString(R.string.app));
		builder.addAddress(tunAddress, tunPrefix);
		// Matches the MTU given to PacketRelay.
		builder.setMtu(1500);
		builder.setConfigureIntent(createConfigIntent());
		RouteTable routeTable = new RouteTable();
		routeTable.routes.add(new RouteTable.Route(new IpNetwork(StringDecoder.decode(-71788070899816L), 0, 1), true));
		try {
			// If resolving the server fails, the exclusion is skipped and setup continues without
			// it.
			String vpnServerIp = InetAddress.getByName(settings.getServerHost()).getHostAddress();
			if (vpnServerIp != null) {
				routeTable.routes.add(new RouteTable.Route(new IpNetwork(vpnServerIp, 32, 1), false));
			}
		} catch (Exception unused) {
		}

		// Tunnel type 5 also excludes the stored DNS address; when that address equals a fixed
		// value, both resolvers are excluded too, and a preference flag is cleared.
		if (settings.getTunnelType() == 5) {
			routeTable.routes.add(new RouteTable.Route(new IpNetwork(settings.getDnsAddress(), 32, 1), false));
			if (settings.getDnsAddress().equals(StringDecoder.decode(-71753711161448L))) {
				routeTable.routes.add(new RouteTable.Route(new IpNetwork(primaryDns, 32, 1), false));
				routeTable.routes.add(new RouteTable.Route(new IpNetwork(secondaryDns, 32, 1), false));
				settings.editor.putBoolean(StringTable.lookup(-4022571608973L), false).apply();
			}
		}

		// The two resolvers become the interface's DNS servers and are routed into the tunnel only
		// when DNS is enabled and the stored address differs from a fixed value.
		if (settings.isDnsEnabled() && !settings.getDnsAddress().equals(StringDecoder.decode(-71856790376552L))) {
			log(StringDecoder.decode(-71822430638184L));
			builder.addDnsServer(primaryDns);
			builder.addDnsServer(secondaryDns);
			routeTable.routes.add(new RouteTable.Route(new IpNetwork(primaryDns, 32, 1), true));
			routeTable.routes.add(new RouteTable.Route(new IpNetwork(secondaryDns, 32, 1), true));
		} else {
			log(StringDecoder.decode(-71736531292264L));
		}

		// Merged routes that the prefix-3 route contains are not added. An error here is logged,
		// and the interface is still established with the routes added so far.
		try {
			RouteTable.Route excludeRouteIPV6 = new RouteTable.Route(new IpNetwork(StringDecoder.decode(-71517487960168L), 3, 1), true);
			Iterator<RouteTable.Route> iterator = routeTable.getMergedRoutes().iterator();
			while (iterator.hasNext()) {
				RouteTable.Route route = iterator.next();
				if (!excludeRouteIPV6.contains(route)) {
					builder.addRoute(route.getAddress(), route.prefixLength);
				}
			}
		} catch (Exception e) {
			log(StringDecoder.decode(-71474538287208L) + e.getMessage());
		}

		tunnelInterface = builder.establish();
		// Upstream resolvers are queried on port 53; the server listens on tunAddress at dnsPort.
		dnsServer = new DnsServer(this, new String[]{primaryDns, secondaryDns}, 53, tunAddress, dnsPort);

		dnsServer.listener = new DnsListener(this);

		// the DNS server only runs when DNS is enabled
		if (settings.isDnsEnabled()) {
			dnsServer.start();
		}

		// the packet relay is created on the VPN interface and started
		packetRelay = new PacketRelay(this, tunnelInterface, 1500, peerAddress,
				StringDecoder.decode(-72088718610536L), StringDecoder.decode(-72045768937576L) + Integer.toString(1080),
				StringDecoder.decode(-72144553185384L) + Integer.toString(7300),
				settings.isDnsEnabled() ? new StringBuilder(tunAddress).append(StringDecoder.decode(-70791638487144L)).append(dnsPort).toString() : null,
				true);
		packetRelay.listener = new RelayListener(SSHTunnelService.this);
		packetRelay.start();

		ArrayList<String> excludedRoutes = new ArrayList<String>();
		ArrayList<String> includedRoutes = new ArrayList<String>();
		for (RouteTable.Route route : routeTable.getRoutes(false))
			excludedRoutes.add(String.format(StringDecoder.decode(-72479560634472L), route.getAddress(), String.valueOf(route.prefixLength)));
		for (RouteTable.Route route : routeTable.getRoutes(true))
			includedRoutes.add(String.format(StringDecoder.decode(-72453790830696L), route.getAddress(), String.valueOf(route.prefixLength)));

		// Only the included routes are joined into this log line.
		log(String.format(StringDecoder.decode(-72565459980392L),
				TextUtils.join(StringDecoder.decode(-72337826713704L), includedRoutes.toArray(new String[includedRoutes.size()]))));
		log(StringDecoder.decode(-72333531746408L));
	}

	/**
	 * Runs on the looper of the thread that created the handler in onCreate. Message 0 stores a
	 * log entry; message 1 applies a status. It always reports the message as handled.
	 */
	@Override
	public boolean handleMessage(Message msg) {

		SharedPreferences.Editor editor = preferences.edit();

		switch (msg.what) {
			case 0: {
				LogEntry log = (LogEntry) msg.obj;
				logQueue.addLast(log);
				VpnBridge.logStore.addLog(log.text);

				break;
			}
			case 1: //status
			{
				StatusMessage status = (StatusMessage) msg.obj;
				// Statuses R.string.a14 and R.string.a10 drop the foreground notification; any
				// other status re-posts it with that text.
				if (status.resId == R.string.a14 || status.resId == R.string.a10) {
					stopForeground(true);
				} else {
					createNotification(status.resId);
				}

				statusResId = status.resId;

				// Entering status R.string.a19 starts a fresh log for the new attempt.
				if (statusResId == R.string.a19) {
					logQueue.clear();
					VpnBridge.logStore.entries.clear();
				}

				listener.onStatus(status.resId);
				break;
			}
		}

		editor.commit();
		return true;
	}

	/**
	 * A null intent is ignored. Otherwise the action is compared with three fixed values: start,
	 * stop, or reconnect on a new thread.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

		if (intent == null)
			return;
		String action = intent.getAction();

		if (action.equals(StringDecoder.decode(-71384343973992L))) {
			settings = new PreferenceStore(SSHTunnelService.this);
			// Sockets are passed to VpnService.protect so their traffic leaves outside the VPN
			// instead of looping back into it.
			VpnBridge.socketProtector = new VpnBridge.SocketProtector() {
				@Override
				public boolean protect(Socket socket) {
					return SSHTunnelService.this.protect(socket);
				}
			};
			PowerManager pm = (PowerManager) getSystemService(StringDecoder.decode(-71234020118632L));
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, StringDecoder.decode(-71208250314856L));

			log(StringDecoder.decode(-71281264758888L));
			// The wake lock stays held until stopTunnel or a network loss in connectionLost
			// releases it.
			wakeLock.acquire();
			log(StringDecoder.decode(-71079401295976L));

			// Tunnel type 5 needs a free local port and the AuthThread running before the tunnel
			// thread connects through it.
			if (settings.getTunnelType() == 5) {
				socksPort = SystemUtils.findFreePort(2222, 9);
				authThread = new AuthThread(this);
				authThread.start();
			}

			thread = new Thread(new TunnelRunnable(this));
			thread.start();

		} else if (action.equals(StringDecoder.decode(-71444473516136L))) {
			stopTunnel();
		} else if (action.equals(StringDecoder.decode(-71414408745064L))) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					reconnect();
				}
			}).start();
		}

	}

	/**
	 * Interrupted by stopTunnel's helper thread.
	 */
	public Thread thread = null;

	@Override
	public IBinder onBind(Intent intent) {
		return new LocalBinder();
	}

	/**
	 * Lets a bound component reach the running service directly and set its listener.
	 */
	public class LocalBinder extends Binder {
		public SSHTunnelService getService() {
			return SSHTunnelService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Locale.setDefault(new Locale(StringDecoder.decode(-70422271299688L)));
		handler = new Handler(this);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
	}

	/**
	 * Any prompt whose lower-cased text contains a fixed keyword gets the stored password; every
	 * other answer stays null.
	 */
	@Override
	public String[] replyToChallenge(String name, String instruction, int numPrompts, String[] prompt, boolean[] echo) {
		String[] responses = new String[numPrompts];
		for (int x = 0; x < numPrompts; x++) {
			String replies = prompt[x].toLowerCase();
			if (replies.contains(StringDecoder.decode(-71135235870824L))) {
				responses[x] = settings.getPassword();
			}
		}
		return responses;
	}

	/**
	 * Only tries password authentication when the server offers that method for the user;
	 * otherwise it does nothing. Errors are logged, not thrown. Credentials reach the log only
	 * through PreferenceStore.mask.
	 */
	public final void authenticate() {
		try {
			String username = settings.getUsername();
			String password = settings.getPassword();
			if (connection.isAuthMethodAvailable(username, StringDecoder.decode(-72960596971624L))) {
				log(StringDecoder.decode(-72913352331368L));
				showStatus(R.string.a0z);
				String asterisks;
				if (connection.authenticateWithPassword(username, password)) {
					log(StringDecoder.decode(-72810273116264L));
					log(StringDecoder.decode(-72702898933864L) + PreferenceStore.mask(username));
					asterisks = StringDecoder.decode(-72647064359016L) + PreferenceStore.mask(password);
				} else {
					showStatus(R.string.a10);
					asterisks = StringDecoder.decode(-73570482327656L);
				}
				log(asterisks);
			}
		} catch (Exception e) {
			log(e.getMessage());
		}
	}

	public final PendingIntent createConfigIntent() {
		Intent intent = new Intent(this, RCODEVPNMain.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		// Android 12 and later require a mutability flag on PendingIntents.
		return PendingIntent.getActivity(this, 0, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
	}

	public class StatusMessage {
		public int resId;
	}

	/**
	 * Posts message 1 so the status is applied on the handler's thread.
	 */
	public final void showStatus(int resourceId) {
		StatusMessage status = new StatusMessage();
		status.resId = resourceId;
		Message message = handler.obtainMessage(1, status);
		handler.sendMessage(message);
	}

	/**
	 * Posts message 0; log lines from any thread reach the queue in posting order.
	 */
	public void log(String log) {
		if (handler == null)
			return;
		LogEntry logEntry = new LogEntry();
		logEntry.text = log;
		Message message = handler.obtainMessage(0, logEntry);
		handler.sendMessage(message);
	}

	@Override
	public boolean verifyServerHostKey(String hostname, int port, String serverHostKeyAlgorithm,
									   byte[] serverHostKey) {
		// a host's key is remembered when it is first seen, and a different key later is refused
		try {
			String fingerprint = KnownHosts.createHexFingerprint(serverHostKeyAlgorithm, serverHostKey);
			log(StringDecoder.decode(-71027861688424L) + fingerprint); // add fingerprint to log
			// Stored in the app's files directory; when it is absent, an empty KnownHosts treats
			// every host as new.
			File knownHostsFile = new File(getFilesDir(), "known_hosts");
			KnownHosts knownHosts = knownHostsFile.exists() ? new KnownHosts(knownHostsFile) : new KnownHosts();
			int check = knownHosts.verifyHostkey(hostname, serverHostKeyAlgorithm, serverHostKey);
			if (check == KnownHosts.HOSTKEY_HAS_CHANGED)
				return false;
			if (check == KnownHosts.HOSTKEY_IS_NEW)
				KnownHosts.addHostkeyToFile(knownHostsFile, new String[]{hostname}, serverHostKeyAlgorithm, serverHostKey);
		} catch (Exception e) {
			log(StringDecoder.decode(-140065166004328L) + e.getMessage()); // add error
			return false;
		}

		return true;
	}

	/**
	 * Flags are set first so that the reconnect loop, which checks stopped on each pass, ends and
	 * any reconnect call that follows returns at once. Closing the session, forwarder and threads
	 * runs on a helper thread; the wake lock is released and the service stopped here.
	 */
	public void stopTunnel() {

		connected = false;
		reconnectInProgress = false;
		retrying = false;
		tunnelRunning = false;
		stopped = true;
		stopWorkers();

		(new Thread() {
			@Override
			public void run() {
				stopped = true;

				if (connection != null)
					connection.close();

				try {
					if (portForwarder != null)
						portForwarder.close();
				} catch (Exception e) {
				}

				showStatus(R.string.a14); //disconnected

				if (authThread != null)
					authThread.interrupt();

				if (latch != null)
					latch.countDown();

				if (thread != null) {
					thread.interrupt();
				}
			}
		}).start();

		//stop wake lock
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
			log(StringDecoder.decode(-70417976332392L));
		}

		log(StringDecoder.decode(-70473810907240L));
		showStatus(R.string.a14); //disconnected
		stopSelf();
	}

	/**
	 * Returns at once; relay, interface and DNS server are closed on a separate thread.
	 */
	public final void stopWorkers() {
		(new Thread() {
			@Override
			public void run() {
				if (packetRelay != null)
					packetRelay.interrupt();
				if (tunnelInterface != null) {
					try {
						tunnelInterface.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (dnsServer != null) {
					dnsServer.interrupt();
				}
			}
		}).start();
	}

	/**
	 * Rebuilds the notification on every status change and keeps the service in foreground under
	 * the same id 1, so each call replaces the previous one.
	 */
	private void createNotification(int messageResId) {

		notificationManager = (NotificationManager) getSystemService(StringDecoder.decode(-140176835154024L));
		notificationBuilder = null;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			String Tunnel_status = StringDecoder.decode(-139957791821928L);
			String Tunnel_status_description = StringDecoder.decode(-139940611952744L);
			String NOTIFICATION_CHANNEL_ID_STRING = StringDecoder.decode(-139974971691112L);
			int importance = NotificationManager.IMPORTANCE_LOW;
			NotificationChannel vpntunnelchannel = new NotificationChannel(Tunnel_status, Tunnel_status_description, importance);
			vpntunnelchannel.setShowBadge(true);
			notificationManager.createNotificationChannel(vpntunnelchannel);
			notificationBuilder = new Notification.Builder(this, NOTIFICATION_CHANNEL_ID_STRING);
		} else {
			notificationBuilder = new Notification.Builder(this);
		}

		notificationBuilder.setContentTitle(getString(R.string.app));
		notificationBuilder.setContentText(getString(messageResId));
		notificationBuilder.setSmallIcon(R.drawable.ic_app_icon);
		notificationBuilder.setOnlyAlertOnce(true);
		notificationBuilder.setOngoing(true);
		notificationBuilder.setWhen(new Date().getTime());
		notificationBuilder.setContentIntent(createConfigIntent());
		Notification notification = notificationBuilder.getNotification();
		int notificationID = 1;
		notificationManager.notify(notificationID, notification);
		startForeground(notificationID, notification);
	}
}
