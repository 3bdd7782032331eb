package jp.live2d.myclo;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.welrovo.alarm.AlarmInstance;
import com.welrovo.alarm.AlarmInstanceClock;
import com.welrovo.alarm.AlarmSaveData;
import com.welrovo.alarm.MyAlarmManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app and plays the game's part for one alarm; not a test, and `mvn -B test` leaves
 * it out. Run it with: mvn -B test -Dtest=AlarmExample
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmExample {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // This also points the save path and the alarm manager at this application.
        ActivityController<MainUnityPlayerActivity> controller = AppUnderTest.launch();
        System.out.println("Started " + controller.get().getComponentName().getClassName());

        // The game saves an alarm one minute ahead and registers it.
        AlarmInstance alarm = new AlarmInstance(0, 0, 5, true);
        alarm.ID = 1;
        alarm.clock = AlarmInstanceClock.Now().AddMinutes(1);
        AlarmSaveData.SaveToStorage(alarm);
        // Only the soonest active alarm is scheduled; here there is only this one.
        MyAlarmManager.RegisterAlarm();
        System.out.println("Next alarm in " + MyAlarmManager.GetNextAlarm() + " s");

        // Android fires it when the time comes: AlarmReceiver brings the activity back.
        shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm().operation.send();
        // The receiver runs on the main looper; idling lets it set the alarm ID and start the
        // activity.
        shadowOf(Looper.getMainLooper()).idle();
        // newIntent hands the started intent to the running activity, and the resume that follows
        // fires the waiting alarm.
        controller.pause().newIntent(shadowOf(app).getNextStartedActivity()).resume();

        System.out.print("Messages to the game:\n" + AppUnderTest.unityMessages());
    }
}
