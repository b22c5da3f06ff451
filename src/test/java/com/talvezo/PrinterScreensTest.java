/*
 * Opens the Additional screen from the main screen, then tests its printer screens: the printer
 * commands page, log upload, balance comparison and the battery bar. Each test starts a fresh
 * AppFlow in start and stops it in stop. printerCommands opens PrinterCommands_ from Additional.
 * press clicks a button found by its label and waits until the expected line is printed and the
 * paper stops growing. A TemporaryFolder rule supplies the directory that the log upload writes
 * to, passed through a system property.
 */
package com.talvezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableRow;
import android.widget.TextView;

import com.talvezo.amrm.autostation.DatabaseHelper;
import com.talvezo.amrm.autostation.PrinterCommands_;
import com.talvezo.amrm.autostation.db.LogRecording;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The printer screens, reached from the main screen's Additional button. */
@RunWith(RobolectricTestRunner.class)
public class PrinterScreensTest {
    /**
     * JUnit creates a new folder for each test and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    AppFlow app;
    MainActivity_ main;
    Additional_ additional;

    @Before
    public void start() throws Exception {
        app = new AppFlow();
        main = app.mainScreen().get();
        Ui.button(main.getWindow().getDecorView(), main.getString(R.string.additional)).performClick();
        additional = AppFlow.next(main, Additional_.class).get();
    }

    @After
    public void stop() {
        app.stop();
    }

    PrinterCommands_ printerCommands() throws Exception {
        Ui.button(additional.getWindow().getDecorView(), additional.getString(R.string.fiscalCommand)).performClick();
        return AppFlow.next(additional, PrinterCommands_.class).get();
    }

    /**
     * label is a string resource id used to find the button by its text. printed is the prefix of
     * a line the command must put on paper.
     */
    void press(android.app.Activity screen, int label, String printed) throws Exception {
        Ui.button(screen.getWindow().getDecorView(), screen.getString(label)).performClick();
        Ui.waitFor(printed, () -> app.printer.paper().stream().anyMatch(line -> line.startsWith(printed)));
        // The command may go on printing; the next one waits for the printer to be idle.
        int[] size = {-1};
        // Each poll sleeps 300 ms, then compares the previous size with the current one and stores
        // the current one. Starting from -1, the first poll never matches. Sizes 12 then 14 keep
        // waiting, and 14 then 14 pass.
        Ui.waitFor("the printer to finish", () -> {
            Thread.sleep(300);
            return size[0] == (size[0] = app.printer.paper().size());
        });
    }

    @Test
    public void printerCommandsRunOnThePrinter() throws Exception {
        PrinterCommands_ commands = printerCommands();
        // A check is opened directly on the printer so that the cancel button has something to
        // cancel.
        FiscalService_.getInstance_(main).commandService.openFiscalDoc("0", "1", "0");
        press(commands, R.string.AnullCheckLabel, "ДОКУМЕНТ АНУЛЬОВАНО");
        // The demo print begins with a line starting "ОС:" and also contains "Тест друку".
        press(commands, R.string.showDemoLablel, "ОС:");
        assertTrue(app.printer.paper().contains("Тест друку"));
        press(commands, R.string.printXReport, "X-ЗВІТ");
        press(commands, R.string.printDigitalLine, "КОНТРОЛЬНИЙ РЯДОК");
        press(commands, R.string.clearControlList, "ЗВІТ АНУЛЮВАНЬ");
        press(commands, R.string.printZReport, "Z-ЗВІТ");
        // Reading taxes prints nothing. It fills the details layout with one row per tax, 5 in
        // all, and the first row holds tax 0 with rate 20.0.
        Ui.button(commands.getWindow().getDecorView(), commands.getString(R.string.readNalogs)).performClick();
        LinearLayout details = (LinearLayout) commands.findViewById(R.id.printerCommandsDetailsLayout);
        assertEquals(5, details.getChildCount());
        assertEquals("0 - ПДВ ставка:20.0 тип:0 наступний:0", ((TextView) details.getChildAt(0)).getText().toString());
    }

    @Test
    public void printerCommandWithNoPrinterShowsTheDialog() throws Exception {
        PrinterCommands_ commands = printerCommands();
        // Power goes off after the screen is open, so the X-report click is the one that meets the
        // missing printer.
        app.printer.poweredOn = false;
        Ui.button(commands.getWindow().getDecorView(), commands.getString(R.string.printXReport)).performClick();
        Ui.waitFor("the no-printer dialog", () -> Ui.noPrinterDialog(commands));
    }

    @Test
    public void logsAreZippedUploadedAndCleared() throws Exception {
        File bucket = folder.newFolder();
        // The property points the upload into the temporary folder. Files land in its amrm-logs
        // subfolder.
        System.setProperty("amrm.s3.dir", bucket.getPath());
        PrinterCommands_ commands = printerCommands();
        RuntimeExceptionDao<LogRecording, Integer> log = OpenHelperManager.getHelper(main, DatabaseHelper.class).getRuntimeExceptionDao(LogRecording.class);
        // The upload is started only once the login request has been logged under the REQUEST
        // module.
        Ui.waitFor("the login in the log", () -> !log.queryForEq("module", "REQUEST").isEmpty());
        Ui.button(commands.getWindow().getDecorView(), commands.getString(R.string.logger)).performClick();
        File logs = new File(bucket, "amrm-logs");
        // Done when exactly one file has been uploaded and the REQUEST rows are gone from the
        // database, so uploading also clears the log.
        Ui.waitFor("the upload", () -> logs.list() != null && logs.list().length == 1 && log.queryForEq("module", "REQUEST").isEmpty());
        try (ZipFile zip = new ZipFile(logs.listFiles()[0])) {
            // Only the first zip entry is read, as UTF-8. It must hold a REQUEST field in the
            // ';'-separated quoted form and the login call.
            String text = new String(zip.getInputStream(zip.entries().nextElement()).readAllBytes(), "UTF-8");
            assertTrue(text.contains("';'REQUEST';'") && text.contains("cshr.login"));
        }
    }

    /**
     * row is a TableRow id and column a child index. In the compare test, column 2 follows the
     * printer and column 1 does not.
     */
    static String cell(android.app.Activity screen, int row, int column) {
        return ((TextView) ((TableRow) screen.findViewById(row)).getVirtualChildAt(column)).getText().toString();
    }

    @Test
    public void compareBalanceShowsServerAndPrinterSums() throws Exception {
        // The 100 is moved on the printer only. After refresh, column 2 shows 100.0 for payment
        // and end balance, while column 1 stays 0.0.
        FiscalService_.getInstance_(main).commandService.moneyMovement("0", 100f);
        Ui.button(additional.getWindow().getDecorView(), additional.getString(R.string.compareBalance)).performClick();
        CompareBalance_ compare = AppFlow.next(additional, CompareBalance_.class).get();
        compare.findViewById(R.id.comparealanceRefreshButton).performClick();
        Ui.waitFor("both columns", () -> !cell(compare, R.id.compareBalancePaymet, 2).isEmpty()
                && !cell(compare, R.id.compareBalancePaymet, 1).isEmpty());
        assertEquals("0.0", cell(compare, R.id.compareBalancePaymet, 1));
        assertEquals("100.0", cell(compare, R.id.compareBalancePaymet, 2));
        assertEquals("100.0", cell(compare, R.id.compareBalanceBalanceEnd, 2));
        app.printer.poweredOn = false;
        compare.findViewById(R.id.comparealanceRefreshButton).performClick();
        // With the printer off, the refresh shows the dialog, and the income cell in column 1
        // still reads 0.0.
        Ui.waitFor("the no-printer dialog", () -> Ui.noPrinterDialog(compare));
        assertEquals("0.0", cell(compare, R.id.compareBalanceIncome, 1));
    }

    @Test
    public void batteryBarShowsThePrintersLevel() throws Exception {
        ProgressBar battery = (ProgressBar) main.findViewById(R.id.batteryStatus);
        // 65 is the level the printer reports, the same value login reads as the last battery
        // status.
        Ui.waitFor("the level", () -> battery.getProgress() == 65);
        // The bar is reset to 0 before each trigger, so reaching 65 again proves that the click
        // and then the focus change each reread the level.
        battery.setProgress(0);
        battery.performClick();
        Ui.waitFor("the level again", () -> battery.getProgress() == 65);
        battery.setProgress(0);
        main.onWindowFocusChanged(true);
        Ui.waitFor("the level on focus", () -> battery.getProgress() == 65);
    }
}
