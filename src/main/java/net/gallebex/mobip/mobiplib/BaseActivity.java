package net.gallebex.mobip.mobiplib;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {

    /**
     * Each activity instance drives its own engine with its own lifecycle calls.
     */
    private CoverageEngine coverage;
    
	/**
	 * Éste es el método donde inicializamos todo
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses mode APP_THECOVERAGEPROJECT and device id mode 0. Every lifecycle call is forwarded
        // after super.
        coverage = new CoverageEngine(this);
        coverage.onCreate(savedInstanceState);
	}

	@Override
    public void onPause() {
        super.onPause();
        coverage.onPause();
	}

    @Override
	public void onStart() {
		super.onStart();
        coverage.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
        coverage.onStop();
	}

    @Override
    protected void onResume() {
        super.onResume();
        coverage.onResume();
    }
}
