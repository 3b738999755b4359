package an.osintsev.worldbons;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ExpandableListView;

import com.android.vending.PlayStore;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start under Robolectric, its host (not a test): installs the Play Store stand-in, launches
 * SplashActivity, follows it to the catalogue, prints what the screen shows and saves a picture of it to
 * target/catalogue.png.
 * Run: bash stubs/server/with-backend.sh mvn -q test -Dtest=AppHost
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost extends AppTest {

    @Test
    public void start() throws Exception {
        PlayStore.install(); // the stand-in Play Store in stubs/playstore: Premium is offered to a signed-in user
        MainActivity main = CatalogueTest.catalogue(this);
        TabLayout tabs = main.findViewById(R.id.zagolovok);
        StringBuilder shown = new StringBuilder(main.getTitle() + "\nTabs:");
        for (int i = 0; i < tabs.getTabCount(); i++) {
            shown.append(" [").append(tabs.getTabAt(i).getText()).append(']');
        }
        ExpandableListView list = main.findViewById(R.id.listSeries2);
        int i = 0;
        for (String country : CatalogueTest.countries(main)) {
            shown.append("\n").append(country);
            for (String section : CatalogueTest.sections(main, i)) {
                shown.append("\n    ").append(section);
            }
            list.expandGroup(i++);
        }
        System.out.println(shown);

        View screen = main.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(screen.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(screen.getHeight(), View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, screen.getWidth(), screen.getHeight());
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/catalogue.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the screen: target/catalogue.png");
    }
}
