/*
 * Row of the canceled_tickets table for a cancelled ticket. setValuesFromTicket flattens ticket,
 * trip, station and operator data into strings, joining codes and names with colons, and marks the
 * row unprinted. The constructor stamps date with the creation time.
 */
package com.talvezo.amrm.autostation.db;

import com.talvezo.asu.autostastion.objects.structures.BuyedTicketStructure;
import com.talvezo.asu.autostastion.objects.structures.TicketTripStricture;
import com.talvezo.asu.autostastion.objects.structures.TripAdditionalInfoStructure;
import com.google.gson.Gson;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName ="canceled_tickets")
public class InternalAnnulRecord
{
	@DatabaseField(generatedId=true)
	public Integer _id;
	
	@DatabaseField
	public Date  date;

	//тип билета
	@DatabaseField
	public String ticketType;
	
	@DatabaseField
	public String innerNumber;

	@DatabaseField
	public String outerNumber;
	
	@DatabaseField
	public String seatDescription;
	
	@DatabaseField
	public String additionalInfo;
		
	//строка с информацией о деньгах
	@DatabaseField
	public String money;
	
	//id оператора
	@DatabaseField
	public String operator;
	
	@DatabaseField
	public String tripNumber;
	
	@DatabaseField
	public String tripName;
	
	@DatabaseField
	public String from;
	
	@DatabaseField
	public String to;
	
	@DatabaseField
	public String carrier;
	
	@DatabaseField(index=true)
	public Boolean printed;
	
	//конструктор
	public InternalAnnulRecord()
	{
		date=new Date();
	}
	
	//функция установки полей
	public	InternalAnnulRecord setValuesFromTicket(BuyedTicketStructure ticket,TicketTripStricture trip,
			TripAdditionalInfoStructure toStation,TripAdditionalInfoStructure fromStation,String operator)
	{
		//информация о билете
		this.ticketType=ticket.getType();
		this.innerNumber=ticket.getInnerNumber();
		this.outerNumber=ticket.getOuterNumber();
		// Stored as class:number, e.g. class A and seat 12 give "A:12".
		this.seatDescription=ticket.getSeat().getSeatClass()+":"+ticket.getSeat().getNumber();
		this.additionalInfo=ticket.getAdditionalInfo();
		// The money object is stored as its Gson JSON text.
		this.money=new Gson().toJson(ticket.getMoney());
		
		this.operator=operator;
		
		//информация о рейсе
		this.tripNumber=trip.getNumber();
		// Format is startCode:startName-endCode:endName.
		this.tripName=(trip.getStartCode()+":"+trip.getStartName())+"-"+
				(trip.getEndCode()+":"+trip.getEndName());
		
		// The destination parameter comes before the origin in the signature, so callers must pass
		// them in that order.
		this.from=fromStation.getCode()+":"+fromStation.getName();
		this.to=toStation.getCode()+":"+toStation.getName();
		this.carrier=trip.getCarrierCode()+":"+trip.getCarrierName();
		this.printed=false;
		
		return this;
	}
}//class
