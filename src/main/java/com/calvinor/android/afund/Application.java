/*
 * Process-wide state for the fund app: the favorite fund codes, the user's holdings, a lazily
 * created file cache and a lazily parsed company-name map. onCreate must run first. It either
 * migrates holdings stored under the HOLD_DATAS preference into the NEW_HOLD_DATAS and NEW_FAVS
 * format or loads those two keys, and it leaves both holdDatas and favorites non-null. Adapters
 * then read and change favorites through isFavorite and setFavorite, and they read holdDatas
 * directly. saveFavorites and saveHoldDatas write the in-memory state back as serialized, encoded
 * preference strings.
 */
package com.calvinor.android.afund;

import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.preference.PreferenceManager;

import com.calvinor.android.afund.model.Fund;
import com.calvinor.android.afund.model.FundBundle;
import com.calvinor.android.afund.model.FundHoldData;
import com.calvinor.android.afund.model.FundHoldDatas;
import com.calvinor.android.afund.model.NewFundHoldData;
import com.calvinor.android.afund.model.NewFundHoldDatas;
import com.calvinor.android.afund.service.FundsUpdateService;
import com.calvinor.android.common.SessionTracker;
import com.calvinor.android.common.cache.FileCache;
import com.calvinor.android.common.stats.Stats;
import com.calvinor.android.common.utils.EncodeUtils;
import com.calvinor.android.common.utils.LifecycleListener;
import com.calvinor.android.common.utils.SerializeUtils;
import com.calvinor.android.common.utils.ServerConfig;
import com.calvinor.android.kit.ad.util.AdUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class Application extends com.calvinor.android.common.Application {

    public boolean updating;
    
    /**
     * Holdings keyed by fund code; onCreate guarantees it is non-null when it returns, so
     * FundListAdapter.isHeld dereferences it without a check.
     */
    public NewFundHoldDatas holdDatas;
    
    public FundBundle fundBundle;
    
    /**
     * Fund codes the user starred, in insertion order; setFavorite keeps it free of duplicates,
     * and it lives only in memory until saveFavorites writes it to NEW_FAVS.
     */
    private ArrayList<String> favorites;
    
    /**
     * Company id to display name, built on the first getCompanies call; if parsing the asset fails
     * it stays null, so the next call tries again.
     */
    Map<String, String> companyNames;
    
    private SharedPreferences preferences;
    
    private FileCache fileCache;
    
    @Override
    public final LifecycleListener createLifecycleListener() {
        
        // Stats are on by default and only the config value can turn them off; any value other
        // than the exact string "true" (for example "TRUE" or "false") makes this return no
        // listener.
        String clientStats = "true";
        
        if ( configs != null && configs.has( "use_stats_umeng" ) ) {
            
            clientStats = configs.optString( "use_stats_umeng" );
        }
        
        if( clientStats != null && clientStats.equals( "true" ) ) {
            
            return Stats.createListener();

        } else {
            
            return null;
        }
    }
    
    @Override
    public final String getVersionName() {
        // Returns the text of the app_name string resource.
        return getResources().getString( R.string.app_name );
    }
    
    @Override
    public void onCreate() {

        super.onCreate();
        
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        
        favorites = new ArrayList<String>();
        
        // Set when legacy data is found; it sends onCreate down the migration branch and skips
        // reading the NEW_* keys, so the values written by the saves below take their place.
        boolean needSave = false;
        
        String oldHoldData = preferences.getString("HOLD_DATAS", null);

        if( oldHoldData != null ) {
            
            needSave = true;
            
            FundHoldDatas oldHoldDatas = null;
            
            // A value that fails to decode or deserialize is swallowed and leaves oldHoldDatas
            // null; the legacy key is still removed below, so that data is dropped rather than
            // retried.
            try {

                byte[] data = EncodeUtils.decode( oldHoldData.getBytes() );
                oldHoldDatas = (FundHoldDatas) SerializeUtils.deserialize(data);
            } catch ( Exception e ) {
            }
            
            if( oldHoldDatas != null ) {
                
                Set<String> codes = oldHoldDatas.getMap().keySet();
                
                // Every legacy code becomes a favorite, held or not, in the key-set order of the
                // legacy map.
                for (String code : codes) {
                    
                    favorites.add( code );
                }
                
                holdDatas = new NewFundHoldDatas(this);
                
                for (String code : codes) {
                    
                    FundHoldData fundHoldData = oldHoldDatas.getFundHoldData(code);
                    
                    // Only entries with a positive share count migrate, each as one
                    // NewFundHoldData stamped with the current time; a legacy entry with number 0
                    // is dropped even though its code still became a favorite.
                    if(fundHoldData != null && fundHoldData.getNumber() > 0) {
                        
                        NewFundHoldData newFundHoldData = new NewFundHoldData();
                        newFundHoldData.setInvest(fundHoldData.getInvest());
                        newFundHoldData.setNumber(fundHoldData.getNumber());
                        newFundHoldData.setCode(code);
                        newFundHoldData.setPrice(fundHoldData.getPrice());
                        newFundHoldData.setDate(new Date());
                        holdDatas.putFundHoldData(newFundHoldData);
                    }
                }
            }
            
            // Clear old data
            SharedPreferences.Editor edit = preferences.edit();
            
            // Removing the legacy key makes the migration run at most once; commit writes
            // synchronously.
            edit.remove("HOLD_DATAS");
            edit.commit();
        }
        
        if( ! needSave ) {
            
            String newHoldDatasString = preferences.getString("NEW_HOLD_DATAS", null);
            
            if( newHoldDatasString == null ) {
                
                holdDatas = new NewFundHoldDatas(this);
            } else {
                
                // Do load
                try {
                    
                    byte[] data = EncodeUtils.decode( newHoldDatasString.getBytes() );
                    // A corrupt value leaves holdDatas null, and an empty set replaces it just
                    // below; the stored string itself is left in place.
                    holdDatas = (NewFundHoldDatas) SerializeUtils.deserialize(data);
                } catch ( Exception e ) {
                }
                
                if( holdDatas == null ) {
                    
                    holdDatas = new NewFundHoldDatas(this);
                } else {
                    
                    // setApp gives the deserialized object this Application, the same reference
                    // the constructor receives on the other paths.
                    holdDatas.setApp(this);
                }
            }
            
            String newFavsString = preferences.getString("NEW_FAVS", null);
            
            if( newFavsString != null ) {
                
                try {
                    
                    byte[] data = EncodeUtils.decode( newFavsString.getBytes() );
                    // Unchecked cast: a failed read keeps the empty list created above, while a
                    // null result is replaced by the guard further down.
                    favorites = (ArrayList<String>) SerializeUtils.deserialize(data);
                } catch ( Exception e ) {
                }
            }
        }
        
        // Persists the migrated state in the new format right away.
        if( needSave ) {
            
            saveFavorites();
            saveHoldDatas();
        }
        
        // Final guards so that every path, including a failed migration, ends with non-null
        // holdDatas and favorites.
        if( holdDatas == null ) {
            
            holdDatas = new NewFundHoldDatas(this);
        }
        
        if( favorites == null ) {
            
            favorites = new ArrayList<String>();
        }
        
        // The ad base URL follows the server config: it is set once from the current value and
        // then updated by the listener whenever the value changes.
        AdUtils.setBaseUrl(serverConfig.getValue());
        
        serverConfig.listener = new ServerConfig.Listener() {
            
            @Override
            public final void onValueChanged( String value ) {
                AdUtils.setBaseUrl(value);
            }
        };
    }
    
    /**
     * Serializes favorites, encodes the bytes to a string and commits it under NEW_FAVS; any
     * exception is swallowed, which leaves the previously stored value in place.
     */
    public final void saveFavorites() {
        
        SharedPreferences.Editor edit = preferences.edit();

        if( favorites != null ) {
            
            try {
                
                edit.putString("NEW_FAVS", EncodeUtils.encode( SerializeUtils.serialize( favorites ) ) );
                edit.commit();

            } catch ( Exception e ) {
            }
        }
    }
    
    /**
     * Same scheme as saveFavorites, applied to the holdings under NEW_HOLD_DATAS; onCreate reads
     * the value back with the matching decode and deserialize calls.
     */
    public final void saveHoldDatas() {
        
        SharedPreferences.Editor edit = preferences.edit();

        if( holdDatas != null ) {
            
            try {
                
                edit.putString("NEW_HOLD_DATAS", EncodeUtils.encode( SerializeUtils.serialize( holdDatas ) ) );
                edit.commit();

            } catch ( Exception e ) {
            }
        }
    }
    
    public final SessionTracker getTracker() {
        return sessionTracker;
    }

    /**
     * Synchronized so that concurrent first callers share one FileCache named "content" instead of
     * each creating one.
     */
    public final synchronized FileCache getFileCache() {

        if(fileCache == null) {
            
            fileCache = new FileCache(this, "content");
        }
        
        return fileCache;
    }
    
    /**
     * Adds the fund's code only if it is absent, and removes it with ArrayList.remove, which drops
     * the first match; nothing is saved here, so callers that need persistence must call
     * saveFavorites.
     */
    public final void setFavorite( final Fund fund, final boolean add ) {
        
        String code =  fund.getCode();

        if(add) {

            if( ! hasFavorite(code) ) {
                
                favorites.add( code );
            }
        } else {

            favorites.remove( code );
        }
    }
    
    private boolean hasFavorite(String code) {

        return favorites.contains( code );
    }
    
    public final boolean isFavorite( Fund fund ) {
        
        return hasFavorite(fund.getCode());
    }
    
    /**
     * Parses the cached response for the funds URL. Returns null when nothing is cached or parsing
     * fails. The update time is the time the data was cached.
     */
    public final FundBundle loadFundBundle() {
        
        String url = FundsUpdateService.buildFundsUrl(this);
        String content = getFileCache().readText(url);

        FundBundle bundle = null;

        if (content != null) {

            try {

                bundle = FundsUpdateService.parseBundle(content);
                // Exceptions from parsing and from reading the file time are both caught; a parse
                // failure leaves bundle null.
                bundle.setUpdateTime(getFileCache().getFile(url).lastModified());
            } catch (Exception e) {
            }
        }
        
        return bundle;
    }
    
    /**
     * Lazily maps each item element's value attribute to the text of its first child node, e.g. an
     * item with value "a" and text "Name" gives "a" -> "Name"; LinkedHashMap keeps document order,
     * and a repeated id overwrites the name but keeps its first position.
     */
    public final Map<String, String> getCompanies() {
        
        if( companyNames == null ) {
            
            AssetManager assets = getResources().getAssets();
            
            try {

                DocumentBuilder builder = DocumentBuilderFactory.newInstance()
                        .newDocumentBuilder();
                InputStream in = assets.open("companies.xml");
                Document document;
                try {
                    document = builder.parse(in);
                } finally {
                    // Closing in finally releases the asset stream even when parse throws.
                    in.close();
                }
                Element root = document.getDocumentElement();
                NodeList items = root.getElementsByTagName("item");

                if (items != null) {

                    companyNames = new LinkedHashMap<String, String>();

                    for (int i = 0; i < items.getLength(); i++) {

                        Element e = (Element) items.item(i);
                        String companyId = e.getAttribute("value");
                        // Each item must have a child node holding its name.
                        String value = e.getChildNodes().item(0).getNodeValue();
                        companyNames.put(companyId, value);
                    }
                }
            } catch (IOException e) {

            } catch (SAXException e) {

            } catch (ParserConfigurationException e) {

            }
        }
        return companyNames;
    }
}
