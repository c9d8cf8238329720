/*
 * Shows a fixed informational page in a WebView and keeps the host activity's menu highlight and
 * bar title on the info entry while the screen is visible. onCreateView inflates the layout and
 * fills the WebView from an inline HTML string literal instead of a URL, so the page text exists
 * only in this source. onResume then reaches the hosting MainActivity through the inherited
 * nullable mainActivity reference to mark the menu and set the title. The fragment keeps no state
 * of its own, so when Android recreates it, the same page is simply rebuilt from the same string.
 */
package hu.pelviza.online.v4.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView

import hu.pelviza.online.v4.R
import hu.pelviza.online.v4.activity.MainActivity

/**
 * The empty primary constructor is the form Android needs to re-instantiate a fragment after
 * process death or a configuration change, so any setup data has to go through arguments rather
 * than constructor parameters.
 */
class InfoFragment() : BaseFragment() {

    /**
     * The view returned by super is discarded; only the freshly inflated info layout is returned
     * and shown.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself, and attaching it here as well would try to give the view a second
        // parent.
        val infoView = inflater.inflate(R.layout.fragment_info_screen, container, false)
        // Because the encoding argument is not "base64", loadData treats the string as URL-style
        // text, so a '#' or '%' added to this HTML later would need percent-escaping to survive.
        // The MIME type and the meta tag both declare UTF-8 so that the accented characters render
        // correctly. The page loads no scripts or stylesheets, so its class names and ng-if
        // attributes have no effect and the bracketed link span is always shown.
        infoView.findViewById<WebView>(R.id.info)
            .loadData("<!DOCTYPE html>\n" +
                    "<html>\n" +
                    "<head>\n" +
                    "    <meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"></meta>\n" +
                    "    </head>\n" +
                    "  <body>\n" +
                    "    <div class=\"row\">\n" +
                    "      <div class=\"col\">\n" +
                    "        <p class=\"text-bold\">A DIGI Online-nal bárhová, bármikor magával viheti kedvenc TV csatornáit!</p>\n" +
                    "        <p>A DIGI Online-nal minden DIGITV/DIGI/DIGI+ kábeles televíziós\n" +
                    " csomaggal és DIGINet internetes szolgáltatással, vagy DIGI műholdas\n" +
                    "televíziós csomaggal és DIGI Net Mobil internet szolgáltatással egyaránt\n" +
                    " rendelkező előfizető külön díj fizetése nélkül számos televíziós\n" +
                    "csatornát nézhet számítógépén, laptopján, táblagépén, okostelefonján,\n" +
                    "vagy akár okostévéjén is.</p>\n" +
                    "        <h4>Előnyei:</h4>\n" +
                    "        <ul>\n" +
                    "          <li>A tévéadással egy időben követheti már 30 TV csatorna színvonalas műsorát</li>\n" +
                    "          <li>Sport, zene, szórakozás, ismeretterjesztő és természetfilmek, dokumentum- és gyerekműsorok az ismert népszerű tévécsatornákon</li>\n" +
                    "          <li>Bárhol az országban, magyar internethálózatot használva, úton vagy otthon</li>\n" +
                    "          <li>Bármikor a nap 24 órájában</li>\n" +
                    "          <li>Kiváló képminőség, akár HD-ban is</li>\n" +
                    "          <li>Igényre szabható képminőség beállítás: a legjobb HD\n" +
                    "képminőségtől az alacsony internetsebességgel is már elérhető LQ\n" +
                    "képminőségig</li>\n" +
                    "          <li>Az applikáció kizárólag DIGI televízió+internet előfizetők számára elérhető és külön díj fizetése nélkül használható</li>\n" +
                    "          <li>Online műsorújság és műsorajánlók segítik a programválasztást</li>\n" +
                    "        </ul>\n" +
                    "        <h4>Mi szükséges a DIGI Online szolgáltatáshoz?</h4>\n" +
                    "        <ul>\n" +
                    "          <li>Élő DIGITV/DIGI/DIGI+ kábeles televíziós csomag és DIGI\n" +
                    "Net internet, vagy DIGI műholdas televíziós csomag és DIGI Net mobil\n" +
                    "internet előfizetés</li>\n" +
                    "          <li>Ügyfélkapu regisztráció és külön az alkalmazás számára létrehozott jelszó <!-- ngIf: !device || device.platform != 'iOS' --><span style=\"\" class=\"\" ng-if=\"!device || device.platform != 'iOS'\">(<a href=\"https://portal.example/\" target=\"_blank\">https://portal.example</a>)</span><!-- end ngIf: !device || device.platform != 'iOS' --></li>\n" +
                    "          <li>Lejátszásra alkalmas készülékek: számítógép, notebook,\n" +
                    "tablet vagy okostelefon (Android-alapú eszközök esetén letölthető a\n" +
                    "Google Play-ből a DIGI Online alkalmazás, legalább 4.0-ás Android\n" +
                    "operációs rendszert futtató eszközökre -táblagép, okostelefon, esetleg\n" +
                    "okostévé- tölthető le.)</li>\n" +
                    "          <li>Zavartalan szélessávú internet kapcsolat (vezetéken, wifi-n vagy mobilhálózaton keresztül)</li>\n" +
                    "        </ul>\n" +
                    "        <h4>Hogyan használhatja a DIGI Online szolgáltatást?</h4>\n" +
                    "        <ul>\n" +
                    "          <li>Jelentkezzen be Ügyfélkapu fiókjába Amennyiben még nincs\n" +
                    "ügyfélkapu fiókja, vagy fiókjához nem rendelte még hozzá előfizetői\n" +
                    "szerződését, ezen az oldalon könnyedén és gyorsan megteheti:\n" +
                    "https://portal.example/ . A teljes regisztrációhoz szüksége lesz\n" +
                    "előfizetői szerződésének számára, valamint utolsó DIGI számlájának\n" +
                    "sorszámára.</li>\n" +
                    "          <li>Hozza létre DIGI online jelszavait az\n" +
                    "Ügyfélkapu/Ügyintézés/DIGI Online/Új jelszó menüpontban. Amennyiben\n" +
                    "regisztrációja sikeres volt az Ügyfélkapu ellenőrzi, hogy rendelkezik-e\n" +
                    "tévé és internet előfizetéssel. Amennyiben ezen feltételek teljesülnek, a\n" +
                    " menüben megjelenik egy DIGI Online menüpont. Ebben a menüpontban tudja\n" +
                    "létrehozni a DIGI Online alkalmazás használatához szükséges\n" +
                    "              jelszót. Egy ügyfélkapu-regisztrációval maximum 3\n" +
                    "különböző DIGI Online jelszót tud létrehozni, egy jelszó egymást\n" +
                    "követően különböző eszközökre is átvihető, és a 3 jelszóval egyidejűleg 3\n" +
                    " különböző eszközön nézhetőek a tévéműsorok.\n" +
                    "          </li>\n" +
                    "          <li>Az alkalmazásba való bejelentkezéshez adja meg az\n" +
                    "ügyfélkapus felhasználónevét (fióknév vagy email cím) + az ügyfélkapun\n" +
                    "belül a DIGI Online-hoz létrehozható három jelszó egyikét.</li>\n" +
                    "          <li>Válasszon ki egy műsort, majd a négyféle minőség egyikét: LQ / MQ / HQ/ HD = Alacsony / Közepes / Magas / HD</li>\n" +
                    "          <li>Mostantól pedig bármikor és bárhol online nézheti az\n" +
                    "elérhető digitális csatornáinkat! Az applikáció ismételt indításakor\n" +
                    "automatikusan csatlakozik a megadott felhasználónévvel és jelszóval.\n" +
                    "Kijelentkezés esetén természetesen ismételten be kell jelentkezni.</li>\n" +
                    "        </ul>\n" +
                    "        <p>A DIGI Online webes szolgáltatás 2016. január  19-től érhető\n" +
                    "el. A DIGI Online kizárólag belföldi internethálózaton keresztül\n" +
                    "működik, használatához folyamatos szélessávú internetkapcsolat\n" +
                    "szükséges. Az ajánlott sávszélessége minimum 384kbps (kiválasztott\n" +
                    "minőség függő). A tartalom lejátszása adatforgalmat generál. A hálózati\n" +
                    "adatforgalmazásból esetlegesen származó költségek a\n" +
                    "           szolgáltatás felhasználóját terhelik.</p>\n" +
                    "      </div>\n" +
                    "    </div>\n" +
                    "</body>\n" +
                    "</html>", "text/html; charset=utf-8", "UTF-8")

        // The WebView lives inside this returned hierarchy, so its content is reloaded whenever
        // the view is recreated, for example after returning from the back stack.
        return infoView
    }

    /**
     * This runs every time the fragment becomes visible again, not only on first creation, so the
     * info entry is re-highlighted and the title restored after the user comes back from another
     * screen.
     */
    override fun onResume() {
        super.onResume()
        // mainActivity is nullable, so if no MainActivity is available both calls are skipped
        // silently and the previous highlight and title stay. Both calls use the same string
        // resource, so the menu label and the bar title always match.
        mainActivity?.setMarked(R.string.main_menu_button_info)
        mainActivity?.setBarTitle(R.string.main_menu_button_info)
    }

    /**
     * This only delegates to super; the fragment holds no field pointing at the inflated view or
     * the WebView, so it has nothing of its own to clear.
     */
    override fun onDestroyView() {
        super.onDestroyView()

    }

    companion object {

        /**
         * Returns a fragment with no arguments bundle, which is the same as calling the
         * constructor directly; arguments for new options would be attached here.
         */
        fun newInstance() = InfoFragment()
    }

}
