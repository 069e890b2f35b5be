/*
 * Serves as a base activity that is its own coroutine scope, backed by a main-thread scope created
 * with the activity. onDestroy cancels that scope, so coroutines a subclass launches through it
 * stop when the activity is destroyed.
 */
package com.meldalor.kamityping;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;

public abstract class ScopedActivity extends AppCompatActivity implements CoroutineScope {
    private final CoroutineScope scope = CoroutineScopeKt.MainScope();
    public Map<Integer, View> viewCache = new LinkedHashMap();

    @Override
    public CoroutineContext getCoroutineContext() {
        return this.scope.getCoroutineContext();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CoroutineScopeKt.cancel(this, null);
    }
}
