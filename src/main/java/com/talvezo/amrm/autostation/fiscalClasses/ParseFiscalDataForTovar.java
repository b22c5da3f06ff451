/*
 * Turns payment entries into goods with optional tax data. parsePayments walks a fixed list of
 * codes in order, takes the first payment with each code, and pairs it with the entry whose code
 * is that code plus "н". parseNalogDescription reads that entry's amount text into a tax type, a
 * rate and optional split values, which bindNalog copies onto the item. Results build up in
 * tovarList.
 */
package com.talvezo.amrm.autostation.fiscalClasses;

import com.talvezo.asu.autostastion.objects.structures.BasicPaymentStructure;

import java.util.ArrayList;

public class ParseFiscalDataForTovar {
	/**
	 * Non-static inner class, so each instance needs an enclosing parser.
	 */
	public class Tovar {
		public String name;
		public Float price;
		public String code;
		public Integer nalogType;
		public Float nalogPrc;
		public ArrayList<Float> splitNalogs;

		public Tovar() {
			this.splitNalogs = new ArrayList<Float>();
		}

		public Tovar(BasicPaymentStructure structure) {
			this.splitNalogs = new ArrayList<Float>();
			this.bind(structure);
		}

		public void bind(BasicPaymentStructure struct){
			code = struct.getCode();
			name = struct.getName();
			// The amount text must parse as a float, or NumberFormatException escapes.
			price = new Float(struct.getAmount());
		}

		public void bindNalog(Tovar nalog){
			nalogPrc = nalog.nalogPrc;
			nalogType = nalog.nalogType;
			// Copies the list, so later changes to the tax entry's splits do not reach this item.
			splitNalogs = new ArrayList<Float>(nalog.splitNalogs);
		}

	}

	public ArrayList<Tovar> tovarList;
	public ArrayList<String> tovarCodes;

	public ParseFiscalDataForTovar() {
		tovarList = new ArrayList<Tovar>();

		tovarCodes = new ArrayList<String>();

		tovarCodes.add("ТРФ");
		tovarCodes.add("СТР");
		tovarCodes.add("СТС");
		tovarCodes.add("КМС");
		tovarCodes.add("ПН5");
		tovarCodes.add("БГЖ");
		tovarCodes.add("ОСАС");
	}

	/**
	 * tovarList order follows tovarCodes, not the payment list; codes with no payment are skipped,
	 * and the list is never cleared, so repeated calls append duplicates.
	 */
	public void parsePayments(ArrayList<BasicPaymentStructure> paymentList) {
		// first step - parse standart
		for (String bcode : tovarCodes) {
			BasicPaymentStructure pay = seekCode(paymentList, bcode);

			if (pay != null) {
				Tovar tovar = new Tovar(pay);

				BasicPaymentStructure payNalog = seekCode(paymentList, bcode.concat("н"));

				if(payNalog != null) {
					Tovar nalog = parseNalogDescription(payNalog);
					if(nalog != null) {
						tovar.bindNalog(nalog);
					}
				}

				this.tovarList.add(tovar);
			}
		}
	}

	/**
	 * Returns the first match or null; an entry with a null code throws.
	 */
	private BasicPaymentStructure seekCode(ArrayList<BasicPaymentStructure> paymentList,
			String code) {
		for(BasicPaymentStructure bpay : paymentList){
			if(bpay.getCode().equals(code)){
				return bpay;
			}
		}

		return null;
	}

	public Tovar parsePaymentStructure(BasicPaymentStructure structure) {

		return null;
	}

	public void parsePayment(BasicPaymentStructure structure) {

	}

	public Tovar parseNalogDescription(BasicPaymentStructure paymentStructure) {
		Tovar returner = new Tovar();

		String tmp = paymentStructure.getAmount();

		// The last character picks the type: н gives 0, в gives 1, and any other character leaves
		// nalogType null but is still cut off.
		if(tmp.endsWith("н")) {
			returner.nalogType = 0;
		}else if(tmp.endsWith("в")) {
			returner.nalogType = 1;
		}

		tmp = tmp.substring(0, tmp.length() - 1);
		Float toReturn = 0.0F;

		// With a comma, only the text after the first comma counts. E.g. "x,.5:3н" becomes
		// "x,.5:3", then ".5:3", which gives a rate of 0.5 and splits 0.5 and 3.0.
		if(tmp.contains(",")) {
			String summStr = tmp.split(",")[1];

			if(summStr.startsWith(".")) {
				summStr = "0" + summStr;
			}


			if(summStr.contains(":")) {
				summStr = summStr.split(":")[0];
			}

			toReturn = new Float(summStr);
			tmp = tmp.split(",")[1];
		}else{
			// Without a comma, the remaining text is parsed up to ':', e.g. "20в" gives 20.0.
			String summStr = tmp;

			if(tmp.startsWith(".")) {
				summStr = "0" + tmp;
			}

			if(summStr.contains(":")) {
				summStr = summStr.split(":")[0];
			}

			toReturn = new Float(summStr);
		}

		// проверка на разброс налогов
	    returner.nalogPrc = toReturn;

		// Splits come from the same text as the rate, so when any exist the first always equals
		// nalogPrc.
		if(tmp.contains(":")) {
			String[] spl = tmp.split(":");
			for(String spln : spl) {
				returner.splitNalogs.add(new Float(spln));
			}
		}
		return returner;
	}
}
