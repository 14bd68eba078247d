/*
 * Counts down the remaining connection time. Each tick shows the time left in a foreground
 * notification and stores it in ConnectTimerStore, so a later start resumes from the saved value.
 * When the timer finishes, the service leaves foreground and opens RCODEVPNDisconnect. A start
 * intent resumes the countdown and a stop intent cancels it.
 */
package renz.javacodez.vpn.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.IBinder;

import app.nptunnelprimefree.R;

import renz.javacodez.vpn.activities.RCODEVPNDisconnect;

import unnamed.ConnectTimerStore;
import unnamed.CountdownTimer;
import unnamed.StringDecoder;

public class TimeManagerService extends Service {

	public NotificationManager notificationManager;
	public static final int notificationId = 0;
	public CountdownTimer timer;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		notificationManager = (NotificationManager) getSystemService(StringDecoder.decode(-140718001033320L));

		timer = new CountdownTimer(new CountdownTimer.TimerListener() {
			@Override
			public void onTick(int remaining) {
				showNotification(remaining);
				ConnectTimerStore.getInstance(TimeManagerService.this).setRemainingTime(remaining);
			}

			@Override
			public void onFinish() {
				stopForeground(true);
				Intent intent = new Intent(TimeManagerService.this, RCODEVPNDisconnect.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				TimeManagerService.this.startActivity(intent);
			}

			@Override
			public void onStart() {
			}
		});

		ConnectivityManager conMgr = (ConnectivityManager) getSystemService(StringDecoder.decode(-140279914369128L));

		// On creation, the countdown resumes only when a VPN network is connected or connecting.
		NetworkInfo vpnInfo = conMgr.getNetworkInfo(ConnectivityManager.TYPE_VPN);
		if (vpnInfo != null && vpnInfo.isConnectedOrConnecting()) {
			timer.start(ConnectTimerStore.getInstance(this).getRemainingTime());
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if (action.equals(StringDecoder.decode(-140236964696168L))) {
				timer.start(ConnectTimerStore.getInstance(this).getRemainingTime());
			} else if (action.equals(StringDecoder.decode(-140318569074792L))) {
				// Stop drops the notification and, if the timer is running, cancels and clears its
				// ticker, leaving the last stored remaining time in place.
				stopForeground(true);
				if (timer.running) {
					timer.ticker.cancel();
					timer.ticker = null;
					timer.running = false;
				}
			}
		}
		super.onStart(intent, startId);
	}

	@Override
	public void onDestroy() {
		if (timer.running)
			timer.ticker.cancel();
		super.onDestroy();
	}

	private void showNotification(int time) {
		final Notification.Builder builder = new Notification.Builder(TimeManagerService.this);
		builder.setSmallIcon(R.drawable.fw).setContentTitle(StringDecoder.decode(-140516137570408L));

		// Splits a count of seconds into hours, minutes and seconds. Example: 3725 gives seconds
		// 5, minutes 62, then hours 1 and minutes 2, shown as 1, 2, 5.
		int seconds = time % 60;
		int minutes = time / 60;
		int hours = minutes / 60;
		minutes = minutes % 60;
		builder.setContentText(String.format(StringDecoder.decode(-140430238224488L), hours, minutes, seconds));
		builder.setOnlyAlertOnce(true);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			builder.setChannelId(StringDecoder.decode(-140473187897448L));
			String Tunnel_status = StringDecoder.decode(-140554792276072L);
			String Tunnel_status_description = StringDecoder.decode(-140344338878568L);
			NotificationChannel vpntunnelchannel = new NotificationChannel(Tunnel_status, Tunnel_status_description, NotificationManager.IMPORTANCE_LOW);
			vpntunnelchannel.setShowBadge(true);
			notificationManager.createNotificationChannel(vpntunnelchannel);
		}

		// The same id 69 for notify and startForeground makes each tick replace the previous
		// notification.
		notificationManager.notify(69, builder.getNotification());
		startForeground(69, builder.getNotification());
	}
}
