/*
 * Checks, under Robolectric, the rules the fiscal and bill code rest on. It covers how money lines
 * from a sale reply become fiscal items with a tax type and rate, and which tax-group letter an
 * item gets on a printed check. It also covers how the trip bill screen totals and groups its
 * tickets, that stored bills survive a database upgrade, and that bill tickets with unset fields
 * still compare equal. Most inputs are inline JSON, read either by ASU_GSON or, for the bill, by
 * the activity from an intent extra.
 */
package com.talvezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvezo.amrm.autostation.DatabaseHelper;
import com.talvezo.amrm.autostation.Logger1_;
import com.talvezo.amrm.autostation.TripBillActivity;
import com.talvezo.amrm.autostation.TripBillActivity_;
import com.talvezo.amrm.autostation.Utility.PrintTicketOnFiscal;
import com.talvezo.amrm.autostation.db.FiscalDataRecord;
import com.talvezo.amrm.autostation.fiscalClasses.ParseFiscalDataForTovar;
import com.talvezo.asu.autostastion.objects.structures.BasicPaymentStructure;
import com.talvezo.asu.autostastion.objects.structures.TicketBillStructure;
import com.talvezo.asu.autostastion.objects.structures.TicketBuyReplayStructure;
import com.talvezo.asu.autostastion.objects.structures.TripBillStructure;
import com.talvezo.stubs.Cmp10Printer;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The rules the ticket check and the trip bill rest on. */
@RunWith(RobolectricTestRunner.class)
public class TicketRulesTest {
    /**
     * Maps snake_case JSON keys such as inner_number onto camelCase fields such as innerNumber.
     * The bill test's JSON goes to the activity as an intent extra and uses camelCase keys
     * instead.
     */
    static final Gson ASU_GSON = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();

    /**
     * The anonymous TypeToken subclass keeps the element type. With a plain ArrayList class, Gson
     * would hand back maps rather than BasicPaymentStructure objects.
     */
    static ArrayList<BasicPaymentStructure> money(String json) {
        return ASU_GSON.fromJson(json, new TypeToken<ArrayList<BasicPaymentStructure>>() { }.getType());
    }

    @Test
    public void moneyLinesBecomeItemsWithTheirTaxes() {
        ParseFiscalDataForTovar parser = new ParseFiscalDataForTovar();
        // Six lines go in, two of them tax lines whose code is an item code plus н. Each tax
        // amount reads as a sum, a comma, a rate, optional colon-separated further rates, and a
        // type letter.
        parser.parsePayments(money("[{code:'БГЖ',name:'Багаж',amount:'10.00'},{code:'БГЖн',name:'ПДВ',amount:'1.67,.2:.05в'},"
                + "{code:'ХХХ',name:'Інше',amount:'1.00'},{code:'ТРФ',name:'Тариф',amount:'100.00'},"
                + "{code:'ТРФн',name:'ПДВ',amount:'16.67,.2н'},{code:'СТР',name:'Страховий збір',amount:'2.00'}]"));
        List<ParseFiscalDataForTovar.Tovar> items = parser.tovarList;
        // Only three items are expected from four non-tax codes. Tax lines fold into their items,
        // and the expected order is ТРФ, СТР, then the БГЖ-taxed item, not input order.
        assertEquals(3, items.size());
        assertEquals("ТРФ", items.get(0).code);
        assertEquals(100.0f, items.get(0).price, 0);
        // '16.67,.2н' traced: .2 becomes nalogPrc 0.2, the н suffix gives type 0, and with no
        // colon there are no split rates.
        assertEquals(Integer.valueOf(0), items.get(0).nalogType);
        assertEquals(0.2f, items.get(0).nalogPrc, 0);
        assertTrue(items.get(0).splitNalogs.isEmpty());
        assertEquals("СТР", items.get(1).code);
        // СТР has no tax line, so its tax type stays null rather than 0.
        assertNull(items.get(1).nalogType);
        assertEquals(Integer.valueOf(1), items.get(2).nalogType);
        assertEquals(0.2f, items.get(2).nalogPrc, 0);
        // '.2:.05в' traced: the rate is 0.2, the colon adds a further rate for two splits in all
        // with 0.05 last, and в gives type 1.
        assertEquals(2, items.get(2).splitNalogs.size());
        assertEquals(0.05f, items.get(2).splitNalogs.get(1), 0.0001);
        // A rate with no leading dot is taken as written: '20в' gives 20.0, not 0.2, so the value
        // is not scaled by 100.
        ParseFiscalDataForTovar.Tovar whole = parser.parseNalogDescription(money("[{amount:'20в'}]").get(0));
        assertEquals(20.0f, whole.nalogPrc, 0);
        assertEquals(Integer.valueOf(1), whole.nalogType);
    }

    @Test
    public void itemsTakeTheLetterOfTheMatchingTaxGroup() {
        // Clears the singletons and the shared database helper left by an earlier test. This way
        // FiscalService_, the logger and OpenHelperManager are built against this test's
        // application.
        Ui.freshApp();
        Cmp10Printer printer = Cmp10Printer.reset();
        FiscalService fiscal = FiscalService_.getInstance_(RuntimeEnvironment.getApplication());
        fiscal.init();
        fiscal.connectFiscal();
        // One ticket with two items. ТРФн '0.24,.05в' is rate .05 of type 1, and СТСн '0.50,.3н'
        // is rate .3 of type 0; the comment at the assertions uses these two cases.
        TicketBuyReplayStructure sale = ASU_GSON.fromJson("{distance:'10',"
                + "from:{code:'1',name:'A',departure:{date:'01.01.27',time:'10:00'},arrival:{date:'01.01.27',time:'10:00'}},"
                + "to:{code:'2',name:'B',departure:{date:'01.01.27',time:'11:00'},arrival:{date:'01.01.27',time:'11:00'}},"
                + "trip:{number:'7',start_name:'A',end_name:'B',carrier_name:'C',insurance:'I'},"
                + "ticket:[{type:'ПВ',inner_number:'9',seat:{number:'3',class:'S'},money:["
                + "{code:'ТРФ',name:'Тариф',amount:'5.00'},{code:'ТРФн',name:'Збір',amount:'0.24,.05в'},"
                + "{code:'СТС',name:'Сервіс',amount:'3.00'},{code:'СТСн',name:'ПДВ',amount:'0.50,.3н'}]}]}",
                TicketBuyReplayStructure.class);
        List<String> notices = new ArrayList<String>();
        // Collects notices so that a failed print shows its messages in the assertion text;
        // progress calls are ignored.
        PrintTicketOnFiscal.Screen screen = new PrintTicketOnFiscal.Screen() {
            public void showNotify(String message, int length) {
                notices.add(message);
            }

            public void showProgress(String message) {
            }

            public void closeProgress() {
            }
        };
        RuntimeExceptionDao<FiscalDataRecord, String> codes =
                OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DatabaseHelper.class).getRuntimeExceptionDao(FiscalDataRecord.class);
        boolean printed = new PrintTicketOnFiscal(RuntimeEnvironment.getApplication(), fiscal,
                Logger1_.getInstance_(RuntimeEnvironment.getApplication()), codes).printCheck(sale, "101", screen);
        // The notices become the failure message, so a false result says why.
        assertTrue(notices.toString(), printed);
        // 5% of type 1 is slot 3 (Г); 30% of type 0 is in no slot, so no letter.
        assertTrue(printer.paper().toString(), printer.paper().contains("Тариф Г 1.000 x 5.00 = 5.00"));
        // A printed line reads name, tax letter if any, quantity to three decimals, 'x' unit
        // price, '=' sum.
        assertTrue(printer.paper().contains("Сервіс 1.000 x 3.00 = 3.00"));
    }

    @Test
    public void tripBillTotalsAndGroupsTheTickets() {
        // Four tickets traced. Prices 10.5+4.25+5+1 = 20.75, tariffs 9+4+5+1 = 19.00, and baggage
        // comes only from the second ticket at 1.50.
        String bill = "{date:'01.01.27',innerNumber:'B-1',TSA:'T',bsCode:'1',bsName:'A',tripNumber:'7',tripName:'A - D',"
                + "carrierName:'C',bus:{type:'M',name:'N',stateNumber:'S',driver:'D'},"
                + "departureTime:{planned:'10:00',actual:'10:05'},arrivalTime:{planned:'09:50',actual:'09:55'},ticket:["
                + "{fromName:'A',toName:'B',seat:'1',price:'10.5',tariff:'9',baggage:'0'},"
                + "{fromName:'A',toName:'C',seat:'2',price:'4.25',tariff:'4',baggage:'1.50'},"
                + "{fromName:'A',toName:'B',seat:'3',price:'5',tariff:'5',baggage:'0'},"
                + "{fromName:'E',toName:'B',seat:'4',price:'1',tariff:'1',baggage:'0'}]}";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TripBillActivity_.class);
        intent.putExtra(TripBillActivity.ExtraData, bill);
        // setup() takes the activity through create, start and resume, so the bill lines are
        // already drawn when they are looked up.
        TripBillActivity_ screen = Robolectric.buildActivity(TripBillActivity_.class, intent).setup().get();
        // Each child of this layout is read as a TextView, one line of the bill per child.
        LinearLayout lines = (LinearLayout) screen.findViewById(R.id.blankTripList);
        List<String> text = new ArrayList<String>();
        for (int i = 0; i < lines.getChildCount(); i++) {
            text.add(((TextView) lines.getChildAt(i)).getText().toString());
        }
        // Only the ticket with baggage gets +Б after its seat, followed by its destination.
        assertTrue(text.toString(), text.contains("Місце:2+Б - C"));
        assertTrue(text.contains("Білетів загалом:4"));
        assertTrue(text.contains("БІЛ:20.75 ТРФ:19.00 БГЖ:1.50"));
        // Tickets are grouped by departure stop and then by destination with a count. A has B
        // twice (seats 1 and 3) and C once; E has B once.
        int group = text.indexOf("A ->");
        assertEquals("         B - 2", text.get(group + 1));
        assertEquals("         C - 1", text.get(group + 2));
        assertEquals("E ->", text.get(group + 3));
        assertEquals("         B - 1", text.get(group + 4));
        // Opening the bill again without a server tells why it failed.
        screen.findViewById(R.id.triBillopenBill).performClick();
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), ShadowToast.getTextOfLatestToast().startsWith("Помилка початку сесії"));
    }

    @Test
    public void storedTripBillsOutliveAnUpgrade() {
        DatabaseHelper helper = OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DatabaseHelper.class);
        RuntimeExceptionDao<TripBillStructure, String> bills = helper.getRuntimeExceptionDao(TripBillStructure.class);
        TripBillStructure bill = new TripBillStructure();
        bill.innerNumber = "B-1";
        bills.create(bill);
        // Runs the upgrade step from version 15 to 16 directly, on the helper's own database and
        // connection source.
        helper.onUpgrade(helper.getWritableDatabase(), helper.getConnectionSource(), 15, 16);
        // One row still counted shows that the upgrade keeps existing bills rather than dropping
        // the table.
        assertEquals(1, bills.countOf());
    }

    @Test
    public void ticketsWithUnsetFieldsCompare() {
        // Only from_name, to_name and seat are set, and every other field keeps its default.
        // Equality must still hold with those unset fields.
        TicketBillStructure ticket = ASU_GSON.fromJson("{from_name:'A',to_name:'B',seat:'1'}", TicketBillStructure.class);
        TicketBillStructure same = ASU_GSON.fromJson("{from_name:'A',to_name:'B',seat:'1'}", TicketBillStructure.class);
        assertEquals(ticket, same);
        // Equal objects must share a hash code, or lookups in HashMap and HashSet would miss.
        assertEquals(ticket.hashCode(), same.hashCode());
        // Changing one set field must break equality, so seat takes part in equals.
        same.seat = "2";
        assertFalse(ticket.equals(same));
    }
}
