/*
 * Refreshes the app's fund data when an update intent arrives. onHandleIntent takes the raw JSON
 * from the file cache or the server and hands it to parseBundle. It stores the resulting bundle in
 * application.fundBundle and reports progress through the FETCHED, PARSED and FAILED broadcasts.
 * parseBundle reads the open, close and currency sections with one shared Jackson tree mapper, and
 * each section parser maps positional array rows to one fund model per row. A row that doesn't fit
 * its layout is dropped alone, while a missing section fails the whole parse.
 */
package com.calvinor.android.afund.service;

import android.content.Intent;
import android.os.Bundle;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.calvinor.android.afund.Application;
import com.calvinor.android.afund.model.CloseFund;
import com.calvinor.android.afund.model.CurrencyFund;
import com.calvinor.android.afund.model.FundBundle;
import com.calvinor.android.afund.model.OpenFund;
import com.calvinor.android.common.AsyncService;
import com.calvinor.android.common.http.HttpRequester;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;

/**
 * Service for fetching and parsing fund data from the remote server.
 */
public class FundsUpdateService extends AsyncService{
    
    /**
     * Shared by every parse and configured once in the static block below; afterwards it is only
     * read from.
     */
    static ObjectMapper mapper;
    
    static{
        // Configure the JSON object mapper
        mapper = new ObjectMapper();
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }
    /**
     * Flow: read the cache unless forced, otherwise fetch; broadcast FETCHED; then broadcast
     * either PARSED or FAILED. application.updating is true for the whole run and false on both
     * exits.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle args = intent.getExtras();
        // getExtras returns null for an intent without extras, so callers must supply a bundle; a
        // missing force key reads as false and lets the cache be used.
        boolean userInitiated = args.getBoolean("force");
        Application application = (Application)getApplication();
        application.updating = true;
        // Check the cache first
        String url = buildFundsUrl(application);
        String content = null;
        boolean contentCached = false;
        if(!userInitiated){
            // No maximum age is passed here, unlike the news task; a forced update skips this read
            // so it always goes to the server.
            content = application.getFileCache().readText(url);
            contentCached = content != null;
        }
        if(content == null){
            HttpRequester requester = HttpRequester.from(application);
            // If this request also yields null, both content blocks are skipped and only the
            // FAILED broadcast is sent.
            content = requester.request(url, "utf-8", null);
        }
        if(content != null)
        {
            Intent updateIntent = new Intent();
            // FETCHED only means text was obtained and is sent before parsing, so a receiver can
            // see FETCHED followed by FAILED.
            updateIntent.setAction("com.calvinor.android.afund.action.FUNDS_UPDATE_FETCHED");
            sendBroadcast(updateIntent);
        }
        if(content != null){
            try{
                FundBundle bundle = parseBundle(content);
                // The update time is the parse time, even when the content came from the cache.
                bundle.setUpdateTime(System.currentTimeMillis());
                
                application.fundBundle = bundle;
                
                // Only network responses that parsed are written back, so a cached copy is never
                // rewritten and unparsable text is never stored.
                if(!contentCached){
                    application.getFileCache().write(url, content.getBytes("utf-8"));
                }
                Intent parsedIntent = new Intent();
                parsedIntent.setAction("com.calvinor.android.afund.action.FUNDS_UPDATE_PARSED");
                sendBroadcast(parsedIntent);
                // The return skips the failure broadcast; updating must be cleared here as well.
                application.updating = false;
                return;
            }catch(Exception e){
            }
        }
        // Reached when no content could be obtained, or when parseBundle or the cache write threw.
        Intent failedIntent = new Intent();
        failedIntent.setAction("com.calvinor.android.afund.action.FUNDS_UPDATE_FAILED");
        sendBroadcast(failedIntent);
        
        application.updating = false;
    }
    
    /**
     * Build the funds update url.
     */
    public static String buildFundsUrl(Application application){
        // Also used as the cache key in onHandleIntent, so changing the version parameter leaves
        // previously cached data unused.
        return application.serverConfig.getBaseUrl() + "/fund_data?v=3";
    }
    
    /**
     * Parse the incoming content and create a fund bundle with data found.
     */
    public static FundBundle parseBundle(String content) throws JSONException, JsonProcessingException, IOException{
        FundBundle bundle = new FundBundle();
        // readTree throws on malformed JSON; the exception propagates to the caller, which in
        // onHandleIntent means a FAILED broadcast.
        JsonNode root = mapper.readTree(content);
        
        // JsonNode.get returns null for an absent field, and the matching parser then throws when
        // calling elements() on it, failing the whole bundle rather than one section.
        JsonNode openNode = root.get("open");
        JsonNode currencyNode = root.get("currency");
        JsonNode closeNode = root.get("close");
        
        List<OpenFund> openFunds = parseOpenFunds(openNode);
        List<CloseFund> closeFunds = parseCloseFunds(closeNode);
        List<CurrencyFund> currencyFunds = parseCurrencyFunds(currencyNode);
        
        bundle.setOpen(openFunds);
        bundle.setClose(closeFunds);
        bundle.setCurrency(currencyFunds);
        return bundle;
    }
    
    private static List<CurrencyFund> parseCurrencyFunds(JsonNode jsonNode){
        List<CurrencyFund> result = new ArrayList<CurrencyFund>();
        // Each element is a positional array: 0 to 2 are id, name and company id; 3 to 5 are short
        // name, revenue and revenue percentage; 6 to 10 are five rate values.
        Iterator<JsonNode> childrenIter = jsonNode.elements();
        while(childrenIter.hasNext()){
            JsonNode child = childrenIter.next();
            try {
                // textValue gives null for a non-text node, so a numeric id becomes null here,
                // while the asText calls below turn numbers into strings.
                String fundId = child.get(0).textValue();
                String fundName = child.get(1).textValue();
                String companyId = child.get(2).textValue();
                String shortName = child.get(3).asText();
                String revenue = child.get(4).asText();
                String revenuePct = child.get(5).asText();

                JsonNode d1 = child.get(6);
                JsonNode d2 = child.get(7);
                JsonNode d3 = child.get(8);
                JsonNode d4 = child.get(9);
                // get past the end of a row returns null, so a 10-element row fails at
                // d5.intValue() and the caught exception drops only that row.
                JsonNode d5 = child.get(10);

                Integer[] rates = new Integer[5];

                // intValue yields 0 for a node that isn't numeric, so a rate sent as the string
                // "5" is stored as 0 rather than failing the row.
                rates[0] = d1.intValue();
                rates[1] = d2.intValue();
                rates[2] = d3.intValue();
                rates[3] = d4.intValue();
                rates[4] = d5.intValue();

                CurrencyFund fund = new CurrencyFund(fundId, fundName, shortName);
                fund.setCompanyId(companyId);
                fund.setRevenue(revenue);
                fund.setRevenuePct(revenuePct);
                fund.setRates(rates);

                result.add(fund);
            } catch (Exception e) {

            }

        }
        return result;
    }
    
    private static List<CloseFund> parseCloseFunds(JsonNode jsonNode) {
        List<CloseFund> result = new ArrayList<CloseFund>();
        // Close rows hold id, name and company id at 0 to 2, then short name, discount percentage,
        // accumulated net value, net value, margin, margin percentage and price at 3 to 9, then
        // rates at 10 to 14. Any missing index drops just that row.
        Iterator<JsonNode> childIter = jsonNode.elements();
        while (childIter.hasNext()) {
            JsonNode child = childIter.next();
            try {
                String fundId = child.get(0).textValue();
                String fundName = child.get(1).textValue();
                String companyId = child.get(2).textValue();
                String shortName = child.get(3).asText();
                String disacountPct = child.get(4).asText();
                String accumulatedNetValue = child.get(5).asText();
                String netValue = child.get(6).asText();
                String margin = child.get(7).asText();
                String marginPercentage = child.get(8).asText();
                String price = child.get(9).asText();
                
                JsonNode d1 = child.get(10);
                JsonNode d2 = child.get(11);
                JsonNode d3 = child.get(12);
                JsonNode d4 = child.get(13);
                JsonNode d5 = child.get(14);

                Integer[] rates = new Integer[5];
                
                rates[0] = d1.intValue();
                rates[1] = d2.intValue();
                rates[2] = d3.intValue();
                rates[3] = d4.intValue();
                rates[4] = d5.intValue();

                CloseFund fund = new CloseFund(fundId, fundName, shortName);
                fund.setAccumulatedNetValue(accumulatedNetValue);
                fund.setRates(rates);
                fund.setNetValue(netValue);
                fund.setMargin(margin);
                fund.setMarginPct(marginPercentage);
                fund.setCompanyId(companyId);
                fund.setDisacountPct(disacountPct);
                fund.setPrice(price);

                result.add(fund);
            } catch (Exception e) {
            }
        }
        
        return result;
    }
    
    private static List<OpenFund> parseOpenFunds(JsonNode jsonNode) {
        List<OpenFund> result = new ArrayList<OpenFund>();
        // Open rows put short name before company id: id, name and short name at 0 to 2, invest
        // category and category at 3 and 4, and company id at 5. Accumulated net value, net value,
        // margin and margin percentage follow at 6 to 9, then buy and sell status at 10 and 11,
        // then rates at 12 to 16.
        Iterator<JsonNode> children = jsonNode.elements();
        while(children.hasNext()){
            JsonNode child = children.next();
            try{
                // Unlike the other sections, id and name use asText, so numeric values are kept as
                // strings instead of becoming null.
                String fundId = child.get(0).asText();
                String fundName = child.get(1).asText();
                String shortName = child.get(2).asText();

                // A category sent as text reads as 0 here instead of dropping the row.
                int investCategory = child.get(3).intValue();
                int category = child.get(4).intValue();
                String companyId = child.get(5).asText();
                String accumulatedNetValue = child.get(6).asText();
                String netValue = child.get(7).asText();
                String margin = child.get(8).asText();
                String marginPercentage = child.get(9).asText();
                int buyStatus = child.get(10).intValue();
                int sellStatus = child.get(11).intValue();

                JsonNode d1 = child.get(12);
                JsonNode d2 = child.get(13);
                JsonNode d3 = child.get(14);
                JsonNode d4 = child.get(15);
                JsonNode d5 = child.get(16);

                Integer[] rates = new Integer[5];

                rates[0] = d1.intValue();
                rates[1] = d2.intValue();
                rates[2] = d3.intValue();
                rates[3] = d4.intValue();
                rates[4] = d5.intValue();

                OpenFund openFund = new OpenFund(fundId, fundName, shortName);
                openFund.setCompanyId(companyId);
                openFund.setAccumulatedNetValue(accumulatedNetValue);
                openFund.setBuyStatus(buyStatus);
                openFund.setSellStatus(sellStatus);
                openFund.setRates(rates);
                openFund.setCategory(category);
                openFund.setInvestCategory(investCategory);
                openFund.setNetValue(netValue);
                openFund.setMargin(margin);
                openFund.setMarginPercentage(marginPercentage);

                result.add(openFund);
            }catch(Exception e){

            }
        }
        // An empty section array yields an empty list, which parseBundle still accepts as success.
        return result;
    }
}
