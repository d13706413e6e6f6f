/*
 * Value object that supplies a drawer's preview resource, display name, default DrawInfo, progress
 * converters and config fragment. Instances come only from Builder.build, which copies the
 * builder's current six values into a fresh provider. Fields never set on the builder stay 0 or
 * null in the provider. Apart from the fragment, every getter returns the stored reference as is.
 */
package cn.zendenia.light.drawer2;

import androidx.fragment.app.Fragment;

import cn.zendenia.light.EdgeApplication;
import cn.zendenia.light.data.draw.DrawInfo;
import cn.zendenia.light.frag2.config.DrawerConfigFragment;

public class DefaultDrawerProvider implements DrawerProvider {

    private int resId;
    private ProgressConverter strokeConverter;
    private ProgressConverter speedConverter;
    private String name;
    private Class<? extends DrawerConfigFragment> fragmentClass;
    private DrawInfo drawInfo;

    /**
     * Private, so Builder is the only way to create a provider.
     */
    private DefaultDrawerProvider() {
    }

    @Override
    public int getPreviewResId() {
        return resId;
    }

    @Override
    public DrawerConfigFragment createConfigFragment() {
        // Creates a new fragment on each call from the class name, using the application context.
        // fragmentClass must have been set on the builder, and the fragment class needs a public
        // no-arg constructor.
        Fragment fragment = Fragment.instantiate(EdgeApplication.getInstance(), fragmentClass.getName());
        return (DrawerConfigFragment) fragment;
    }

    @Override
    public DrawInfo getDefaultDrawInfo() {
        // Returns the same DrawInfo instance every call, so changes a caller makes to it show up
        // in later calls.
        return drawInfo;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public ProgressConverter getSpeedConverter() {
        return speedConverter;
    }

    @Override
    public ProgressConverter getStrokeConverter() {
        return strokeConverter;
    }

    /**
     * Each setter returns the builder for chaining. A builder can be reused: each build call
     * yields a separate provider holding the values set so far.
     */
    public static final class Builder {

        private int resId;
        private ProgressConverter strokeConverter;
        private ProgressConverter speedConverter;
        private String name;
        private Class<? extends DrawerConfigFragment> fragmentClass;
        private DrawInfo drawInfo;

        public static Builder newBuilder() {
            return new Builder();
        }

        public Builder resId(int resId) {
            this.resId = resId;
            return this;
        }

        public Builder fragmentClass(Class<? extends DrawerConfigFragment> fragmentClass) {
            this.fragmentClass = fragmentClass;
            return this;
        }

        public Builder drawInfo(DrawInfo drawInfo) {
            this.drawInfo = drawInfo;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder speedConverter(ProgressConverter speedConverter) {
            this.speedConverter = speedConverter;
            return this;
        }

        public Builder strokeConverter(ProgressConverter strokeConverter) {
            this.strokeConverter = strokeConverter;
            return this;
        }

        public DefaultDrawerProvider build() {
            DefaultDrawerProvider defaultDrawerProvider = new DefaultDrawerProvider();
            defaultDrawerProvider.resId = this.resId;
            defaultDrawerProvider.strokeConverter = this.strokeConverter;
            defaultDrawerProvider.speedConverter = this.speedConverter;
            defaultDrawerProvider.name = this.name;
            defaultDrawerProvider.fragmentClass = this.fragmentClass;
            defaultDrawerProvider.drawInfo = this.drawInfo;
            return defaultDrawerProvider;
        }
    }
}
