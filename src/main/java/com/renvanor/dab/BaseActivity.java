package com.renvanor.dab;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.viewbinding.ViewBinding;

import java.lang.reflect.ParameterizedType;

/**
 * Inflates the binding named by the subclass's type argument (its static inflate(LayoutInflater))
 * and shows it as the content view; init() runs after that, deInit() on destroy.
 */
public abstract class BaseActivity<B extends ViewBinding> extends Activity {

    protected B binding;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Class<?> cls = (Class<?>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        try {
            binding = (B) cls.getMethod("inflate", LayoutInflater.class).invoke(null, getLayoutInflater());
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        setContentView(binding.getRoot());
        init();
    }

    @Override
    protected void onDestroy() {
        deInit();
        super.onDestroy();
    }

    protected abstract void init();

    protected abstract void deInit();
}
