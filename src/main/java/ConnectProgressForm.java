/*
 * Animates the form's gauge while running stays true: show sets the flag, zeroes the gauge and
 * makes the form current, and run, meant for its own thread, steps the gauge until the flag is
 * cleared.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.midlet.MIDlet;

/**
 * GPRS 连接进度窗体。
 */
public class ConnectProgressForm extends Form implements Runnable {
    public Gauge progressGauge = new Gauge("正在通过GPRS连接", false, 50, 0);
    public boolean running = false;

    public ConnectProgressForm() {
        super("");
        append(progressGauge);
    }   

    //启动
    public void show(MIDlet midlet) {
        running = true;
        progressGauge.setValue(0);
        Display.getDisplay(midlet).setCurrent(this);
    }

    //运行
    public void run() {
        long time = System.currentTimeMillis();
        long now = 0;
        while (running) { //一直运行
            now = System.currentTimeMillis();
            if (now - time > 100) {
                time = System.currentTimeMillis();
                // Steps once per 100 ms or more and wraps at the maximum, so with 50 the value
                // climbs from 0 to 49 and returns to 0.
                progressGauge.setValue(
                    (progressGauge.getValue() + 1) %
                    progressGauge.getMaxValue());
            }
        }
    }

    public void logLine(String s) {
        append(s + "\n");
    }
}
