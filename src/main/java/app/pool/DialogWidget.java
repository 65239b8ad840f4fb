/*
 * Builds a pooled on-screen dialog panel from a resolved DialogSpec: a framed box, a centered text
 * block and a set of interactive command-line buttons. applyState creates the frame sprites and
 * the content area from a named state of the ViewStyle. rebuildButtons recreates the text widgets,
 * the cursor image and every button from the dialog's command lines, and refreshButtons later
 * rewrites their text, shade and sprite frames from hover state and dialog variables. Pointer
 * events store the mouse position and route clicks through handleClick, which flips, sets or steps
 * dialog variables. setFrame drives dialog updates and sprite animation scripts, and flush applies
 * pending redraws.
 */
package app.pool;

import neat.BufferFactory;
import neat.Loader;
import neat.MapIterator;
import neat.Numbers;
import neat.PooledBytes;
import neat.PooledHashtable;
import neat.Resource;
import neat.ResourceRef;
import neat.TextBuilder;
import neat.system.KeyReleasedEvent;
import neat.system.MouseDraggedEvent;
import neat.system.MouseMovedEvent;
import neat.system.MousePressedEvent;
import neat.system.MouseReleasedEvent;
import neat.system.ObjectPool;
import neat.system.PooledKeyEvent;
import neat.system.ResourceLoader2;
import neat.system.graphics.renderer.Element;
import neat.system.graphics.renderer.Layer;
import neat.system.graphics.renderer.Rect;

/**
 * Instances come from the static pool through getInstance and go back through dispose. reset
 * allocates the buttons, pendingItems and renderersByName tables and clearReferences recycles
 * them, so every method that iterates those tables needs reset to have run since the last
 * clearReferences.
 */
public class DialogWidget extends ResourceHolder implements Worker,Clickable,Hoverable,Acceptor,Resizable,Closable {

    /**
     * Passed as the first argument to Loader.load when openHelp turns a stored help text into a
     * DialogSpec.
     */
    private static final PooledBytes typeKey;
    /**
     * Passed to BufferFactory.encode, together with the class name, when setHelpLines stores the
     * joined help text.
     */
    private static final PooledBytes keyA;
    /**
     * Help script source: element 0 becomes the key in helpTexts and every later element is one
     * line of the text. One entry's content depends on RenderHost.extendedHelp at the moment the
     * class is initialised.
     */
    private static PooledBytes messageLines[];
    /**
     * Shared pool backing getInstance and dispose.
     */
    private static ObjectPool pool;

    /**
     * Private copy of the state name last applied. applyState uses it to skip repeat requests, and
     * releaseRenderers releases it and sets it to null.
     */
    private PooledBytes currentName=null;
    /**
     * Overlay layer from the current state. registerSprite and applyOverlay attach named sprites
     * to it.
     */
    private Layer renderer=null;
    /**
     * Geometry captured when the background is created. layoutRenderers always starts from these
     * cached values rather than from the sprite's current position, so repeated layouts under
     * scrolling do not accumulate offsets.
     */
    private Element background=null;
    private int backgroundX,backgroundY,backgroundWidth,backgroundHeight;
    private Element edgeLeft=null;
    private Element edgeRight=null;
    private Element capLeft=null;
    private Element capRight=null;
    /**
     * Heights and widths captured at creation time. layoutRenderers subtracts twice the vertical
     * scroll from the heights.
     */
    private int edgeLeftHeight;
    private int edgeRightHeight;
    private int capLeftWidth;
    private int capRightWidth;
    /**
     * Inner frame pieces are created mirrored through setTransform(-1,1), and setAlpha keeps the
     * negative first factor.
     */
    private Element innerLeft=null;
    private Element innerRight=null;
    private Element innerLeftCap=null;
    private Element innerRightCap=null;
    private int innerLeftHeight;
    private int innerRightHeight;
    private int innerLeftCapWidth;
    private int innerRightCapWidth;

    /**
     * Resolved by name in initLayers. layerFor picks one of them from a font number, and falls
     * back to layerMain.
     */
    private LayerSet layerMain=null;
    private LayerSet layerAlt=null;
    private LayerSet layerTop=null;
    /**
     * Content area copied from the applied StateSpec. rebuildButtons shifts it by the scroll and
     * may narrow it around the dialog's own size; containsPoint uses it as is.
     */
    public int originX;
    public int originY;
    public int width;
    public int height;
    /**
     * Current scroll offset. setScroll moves every element by the change, not by the absolute
     * value.
     */
    private int scrollX;
    private int scrollY;
    /**
     * isActive needs shown and not suspended, and isIdle is exactly the opposite. reset starts
     * with shown false and suspended true.
     */
    private boolean shown;
    private boolean suspended;

    /**
     * The dialog currently displayed. It is obtained in showDialog and released in closeDialog, so
     * at most one is held.
     */
    private Dialog dialog=null;
    /**
     * Main text widget and its offset effect copy. Both are released and recreated on every
     * rebuildButtons.
     */
    private Widget textLayer=null;
    private Widget effectLayer=null;

    /**
     * Maps a copied command-line name to its CommandLineItem. Duplicate names in one dialog
     * overwrite the earlier table entry.
     */
    private PooledHashtable buttons=null;
    private PooledHashtable pendingItems=null;

    /**
     * Cursor sprite named by the dialog, positioned relative to the content origin.
     */
    private Element hoverImage=null;
    /**
     * Last pointer position, -1 after reset. mouseMoved is raised when it changes and consumed by
     * flushMouse.
     */
    private int mouseX;
    private int mouseY;
    private boolean mouseMoved;
    /**
     * Externally registered sprites keyed by copied names. updateSprite borrows from it when a
     * sprite name is not in the style's sprite table, and clearRenderers releases everything in
     * it.
     */
    private PooledHashtable renderersByName=null;
    /**
     * True only between show and hide. The pointer handlers return false while it is off, and
     * refreshButtons draws body buttons as disabled.
     */
    private boolean inputEnabled;
    /**
     * Built lazily by ensureHelp and maps a help key to an encoded dialog script text.
     */
    private PooledHashtable helpTexts=null;
    /**
     * Set once openHelp has shown the help dialog. unloadScript only acts while it is set.
     */
    private boolean scriptActive;
    /**
     * Object that gets the first chance at pointer events when it implements Hoverable or
     * Acceptor.
     */
    private Object inputOwner=null;
    private static Class poolClass;
    private static Class nameClass;
    private static Class loaderClass;

    /**
     * Message texts picked by index. Most prefix exception details (0 to 11 and 15); index 14 is
     * the resource name passed to the loader and index 16 is the help-key prefix.
     */
    private static String messages[]={decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),decode(toChars("")),decode(toChars("")),decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),decode(toChars(""))};

    static {
        typeKey=PooledBytes.of(decode(toChars("")));
        keyA=PooledBytes.of(decode(toChars("")));
        messageLines=new PooledBytes[]{PooledBytes.of(decode(toChars(""))),PooledBytes.of(decode(toChars("")))
                ,PooledBytes.of(decode(toChars("")))
                ,PooledBytes.of(decode(toChars("")))
                ,PooledBytes.of(decode(toChars("")))
                ,PooledBytes.of(decode(toChars("")))
                ,PooledBytes.of(decode(toChars("")))
                ,PooledBytes.of(decode(toChars(""))),PooledBytes.of(decode(toChars("")))
                ,PooledBytes.of(decode(toChars("")))
                ,PooledBytes.of(decode(toChars("")))
                ,PooledBytes.of(decode(toChars("")))
                ,PooledBytes.of(decode(toChars("")))
                ,PooledBytes.of(decode(toChars("")))
                ,PooledBytes.of(decode(toChars("")))
                ,PooledBytes.of(decode(toChars("")))
                ,PooledBytes.of(decode(toChars("")))
                ,PooledBytes.of(decode(toChars("")))
                ,PooledBytes.of(decode(toChars(""))),PooledBytes.of(decode(toChars("")))
                ,PooledBytes.of(decode(toChars("")))
                ,PooledBytes.of(decode(toChars("")))
                ,PooledBytes.of(decode(toChars("")))
                ,PooledBytes.of(decode(toChars(""))),PooledBytes.of(decode(toChars("")))
                ,PooledBytes.of(decode(toChars(""))),PooledBytes.of(decode(toChars("")))
                ,PooledBytes.of(decode(toChars("")))
                ,PooledBytes.of(decode(toChars("")))
                ,PooledBytes.of(decode(toChars("")))
                ,PooledBytes.of(decode(toChars(""))),PooledBytes.of(decode(toChars("")))
                ,PooledBytes.of(decode(toChars("")))
                ,PooledBytes.of(decode(toChars("")))
                ,PooledBytes.of(new StringBuffer()
                        .append(decode(toChars("")))
                        .append(RenderHost.extendedHelp?decode(toChars("")):"").append(decode(toChars(""))).toString())
                ,PooledBytes.of(decode(toChars("")))
                ,PooledBytes.of(decode(toChars("")))
                ,PooledBytes.of(decode(toChars(""))),PooledBytes.of(decode(toChars("")))
                ,PooledBytes.of(decode(toChars("")))
                ,PooledBytes.of(decode(toChars(""))),PooledBytes.of(decode(toChars("")))
                ,PooledBytes.of("")
        };
        // Created once per class load; every instance handed out by getInstance comes from here.
        pool=new ObjectPool(DialogWidget.class);
    }

    /*
     Switches to the specified view state.
     */
    private void applyState(PooledBytes name) {
        // A no-op when the requested name equals the applied one, or when both are null. A null
        // name while a state is applied falls through and ends on the first state.
        if (currentName!=null) {
            if (currentName.equals(name)) return;
        } else if (name==null) return;

        // Old frame sprites are released before the style checks, so a style with no states leaves
        // the widget frameless and currentName cleared.
        releaseRenderers();
        ViewStyle style=(ViewStyle)getStyle();
        if (style.states==null) return;
        if (style.states.size()<=0) return;

        ResourceRef item=null;
        // A null or unknown name falls back to the state at index 0, so only a table whose first
        // slot is empty reaches the exception.
        if (name!=null) item=(ResourceRef)style.states.get(name);
        if (item==null) item=(ResourceRef)style.states.getAt(0);
        if (item==null) {
            throw new RuntimeException(new StringBuffer().append(messages[4]).append(name).append(messages[7]).append(style).append("").toString());
        }

        Resource model=item.resolve();
        // The reference must resolve to a StateSpec; anything else throws, with the name and the
        // reference in the message.
        if (!(model instanceof StateSpec)) {
            throw new RuntimeException(new StringBuffer().append(messages[3]).append(name).append(messages[2]).append(item).append("").toString());
        }

        StateSpec spec=(StateSpec)model;
        // The overlay is created and shown before applyOverlay attaches every registered sprite to
        // it, so sprites registered earlier join the new layer.
        if (spec.overlay!=null) {
            renderer=renderHost.createLayer(spec.overlay);
            if (renderer!=null) {
                if (spec.overlayConfig!=null) renderHost.applyLayerSetup(renderer,spec.overlayConfig);
                renderer.setVisible(true);
            }

            applyOverlay();
        }
        if (spec.background!=null) {
            // Each frame piece is created hidden, and rebuildButtons shows it according to shown.
            // A failed creation throws with messages[6] and the spec value.
            background=renderHost.createSprite(spec.background);
            if (background==null) throw new RuntimeException(new StringBuffer(messages[6]).append(spec.background).toString());
            background.setVisible(false);
            backgroundX=background.getX();
            backgroundY=background.getY();
            backgroundWidth=background.getWidth();
            backgroundHeight=background.getHeight();
        }
        if (spec.edgeLeft!=null) {
            edgeLeft=renderHost.createSprite(spec.edgeLeft);
            if (edgeLeft==null) throw new RuntimeException(new StringBuffer(messages[6]).append(spec.edgeLeft).toString());
            edgeLeft.setVisible(false);
            edgeLeftHeight=edgeLeft.getHeight();
        }
        if (spec.edgeRight!=null) {
            edgeRight=renderHost.createSprite(spec.edgeRight);
            if (edgeRight==null) throw new RuntimeException(new StringBuffer(messages[6]).append(spec.edgeRight).toString());
            edgeRight.setVisible(false);
            edgeRightHeight=edgeRight.getHeight();
        }
        if (spec.capLeft!=null) {
            capLeft=renderHost.createSprite(spec.capLeft);
            if (capLeft==null) throw new RuntimeException(new StringBuffer(messages[6]).append(spec.capLeft).toString());
            capLeft.setVisible(false);
            capLeftWidth=capLeft.getWidth();
        }
        if (spec.capRight!=null) {
            capRight=renderHost.createSprite(spec.capRight);
            if (capRight==null) throw new RuntimeException(new StringBuffer(messages[6]).append(spec.capRight).toString());
            capRight.setVisible(false);
            capRightWidth=capRight.getWidth();
        }
        if (spec.innerLeft!=null) {
            innerLeft=renderHost.createSprite(spec.innerLeft);
            if (innerLeft==null) throw new RuntimeException(new StringBuffer(messages[6]).append(spec.innerLeft).toString());
            // The mirrored transform set here is what setAlpha later scales with -alpha.
            innerLeft.setTransform(-1.0F,1.0F);
            innerLeft.setVisible(false);
            innerLeftHeight=innerLeft.getHeight();
        }
        if (spec.innerRight!=null) {
            innerRight=renderHost.createSprite(spec.innerRight);
            if (innerRight==null) throw new RuntimeException(new StringBuffer(messages[6]).append(spec.innerRight).toString());
            innerRight.setTransform(-1.0F,1.0F);
            innerRight.setVisible(false);
            innerRightHeight=innerRight.getHeight();
        }

        if (spec.innerLeftCap!=null) {
            innerLeftCap=renderHost.createSprite(spec.innerLeftCap);
            if (innerLeftCap==null) throw new RuntimeException(new StringBuffer(messages[6]).append(spec.innerLeftCap).toString());
            innerLeftCap.setTransform(-1.0F,1.0F);
            innerLeftCap.setVisible(false);
            innerLeftCapWidth=innerLeftCap.getWidth();
        }
        if (spec.innerRightCap!=null) {
            innerRightCap=renderHost.createSprite(spec.innerRightCap);
            if (innerRightCap==null) throw new RuntimeException(new StringBuffer(messages[6]).append(spec.innerRightCap).toString());
            innerRightCap.setTransform(-1.0F,1.0F);
            innerRightCap.setVisible(false);
            innerRightCapWidth=innerRightCap.getWidth();
        }

        // The area must start at non-negative coordinates and have positive size. For example
        // areaWidth 0 or areaX -1 throws with the whole spec in the message.
        if (spec.areaX<0 || spec.areaY<0 || spec.areaWidth<=0 || spec.areaHeight<=0) {
            throw new RuntimeException(new StringBuffer(messages[5]).append(spec).toString());
        }
        originX=spec.areaX;
        originY=spec.areaY;
        width=spec.areaWidth;
        height=spec.areaHeight;
        // All needed values are copied out before the spec is recycled, so nothing here may read
        // spec afterwards.
        spec.recycle();

        // Only a non-null name is remembered, and it is copied because the caller keeps ownership
        // of the argument.
        if (name!=null) currentName=name.copy();

        // Frame sprites exist only now, so layout must come after every creation step above.
        layoutRenderers();
    }

    /**
     * Releases the state name copy, each frame sprite and the overlay layer, nulling every field,
     * so it is safe to call repeatedly. The overlay is hidden before release and the renderer is
     * flushed last.
     */
    private void releaseRenderers() {
        if (currentName!=null) {
            currentName.release();
            currentName=null;
        }
        if (background!=null) {
            renderHost.releaseSprite(background);
            background=null;
        }
        if (edgeLeft!=null) {
            renderHost.releaseSprite(edgeLeft);
            edgeLeft=null;
        }
        if (edgeRight!=null) {
            renderHost.releaseSprite(edgeRight);
            edgeRight=null;
        }
        if (capLeft!=null) {
            renderHost.releaseSprite(capLeft);
            capLeft=null;
        }
        if (capRight!=null) {
            renderHost.releaseSprite(capRight);
            capRight=null;
        }
        if (innerLeft!=null) {
            renderHost.releaseSprite(innerLeft);
            innerLeft=null;
        }
        if (innerRight!=null) {
            renderHost.releaseSprite(innerRight);
            innerRight=null;
        }
        if (innerLeftCap!=null) {
            renderHost.releaseSprite(innerLeftCap);
            innerLeftCap=null;
        }
        if (innerRightCap!=null) {
            renderHost.releaseSprite(innerRightCap);
            innerRightCap=null;
        }
        if (renderer!=null) {
            renderer.setVisible(false);
            renderHost.releaseLayer(renderer);
            renderer=null;
        }
        renderHost.getRenderer().flush();
    }

    public void initLayers() {
        // releaseLayers closes any dialog first, so a re-init always starts from an empty widget.
        releaseLayers();

        ViewStyle style=(ViewStyle)getStyle();
        // A style without a layer name leaves that set null, and layerFor then falls back to the
        // main set. A name that cannot be resolved throws.
        if (style.mainLayer!=null) {
            layerMain=renderHost.getLayerSet(style.mainLayer);
            if (layerMain==null) {
                throw new RuntimeException(new StringBuffer(messages[9]).append(style.mainLayer).toString());
            }
        }
        if (style.altLayer!=null) {
            layerAlt=renderHost.getLayerSet(style.altLayer);
            if (layerAlt==null) {
                throw new RuntimeException(new StringBuffer(messages[10]).append(style.altLayer).toString());
            }
        }
        if (style.topLayer!=null) {
            layerTop=renderHost.getLayerSet(style.topLayer);
            if (layerTop==null) {
                throw new RuntimeException(new StringBuffer(messages[8]).append(style.topLayer).toString());
            }
        }

        // hide only does work when the widget was shown; otherwise the widget simply stays hidden.
        hide();
    }

    public void releaseLayers() {
        // The dialog, buttons and registered sprites are cleared before the layer sets are
        // released.
        closeDialog();

        if (layerMain!=null) {
            renderHost.releaseLayerSet(layerMain);
            layerMain=null;
        }
        if (layerAlt!=null) {
            renderHost.releaseLayerSet(layerAlt);
            layerAlt=null;
        }
        if (layerTop!=null) {
            renderHost.releaseLayerSet(layerTop);
            layerTop=null;
        }
        // closeDialog has already cleared the registered sprites; this second pass finds the table
        // empty.
        clearRenderers();
    }

    public void setAlpha(float alpha) {
        // Outer pieces get (alpha, 1-alpha) and inner pieces (-alpha, 1), keeping their mirror.
        // For example alpha 0.25 gives (0.25, 0.75) and (-0.25, 1).
        if (background!=null) {
            background.setTransform(alpha,1.0F-alpha);
        }
        if (edgeLeft!=null) edgeLeft.setTransform(alpha,1.0F-alpha);
        if (edgeRight!=null) edgeRight.setTransform(alpha,1.0F-alpha);
        if (capLeft!=null) capLeft.setTransform(alpha,1.0F-alpha);
        if (capRight!=null) capRight.setTransform(alpha,1.0F-alpha);

        if (innerLeft!=null) innerLeft.setTransform(-alpha,1.0F);
        if (innerRight!=null) innerRight.setTransform(-alpha,1.0F);
        if (innerLeftCap!=null) innerLeftCap.setTransform(-alpha,1.0F);
        if (innerRightCap!=null) innerRightCap.setTransform(-alpha,1.0F);
    }

    public void resetAlpha() {
        // Alpha 1 gives (1,0) for outer pieces and (-1,1) for inner ones, the same transform
        // applyState gives the inner pieces.
        setAlpha(1.0F);
    }

    /**
     * Font 2 maps to the alt set and font 3 to the top set when those exist. Any other number, or
     * a missing set, goes to layerMain, which can itself be null when the style names no main
     * layer.
     */
    LayerSet layerFor(int number) {
        if (number==2&&layerAlt!=null) return layerAlt;
        if (number==3&&layerTop!=null) return layerTop;
        return layerMain;
    }

    LayerSet getLayerMain() {
        return layerMain;
    }

    void bindLayer(LayerSet layers, PooledBytes name) {
        // Delegates to the layer set, which selects the named entry through the render host.
        layers.select(renderHost,name);
    }

    private void layoutRenderers() {
        // Without a background nothing is laid out, including edges and caps that do exist.
        if (background==null) return;

        // Only vertical scroll is applied. The box is moved down by scrollY and shrunk by twice
        // that, e.g. backgroundY 100, height 200, scrollY 10 gives y1 110 and y2 290, a 180-pixel
        // tall box.
        int left=0;
        int top=getScrollY();
        int x1=backgroundX+left;
        int y1=backgroundY+top;
        int x2=backgroundX+backgroundWidth-left;
        int y2=backgroundY+backgroundHeight-top;
        background.setPosition(x1,y1);
        background.setSourceRect(0,0,x2-x1,y2-y1);
        background.setSize(x2-x1,y2-y1);

        int maxWidth=0;
        if (edgeLeft!=null) {
            int width=edgeLeft.getWidth();
            // Edges shrink by twice the scroll as well, e.g. a 200-pixel edge with scrollY 10
            // becomes 180. The left edge sits just left of x1 and the right edge starts at x2.
            int height=edgeLeftHeight-top*2;
            edgeLeft.setPosition(x1-width,y1);
            edgeLeft.setSourceRect(0,0,width,height);
            edgeLeft.setSize(width,height);
            maxWidth=width;
        }
        if (edgeRight!=null) {
            int width=edgeRight.getWidth();
            int height=edgeRightHeight-top*2;
            edgeRight.setPosition(x2,y1);
            edgeRight.setSourceRect(0,0,width,height);
            edgeRight.setSize(width,height);
        }
        // Both caps are aligned to the outer left of the left edge (maxWidth stays 0 without one);
        // capLeft ends at the top line and capRight starts at the bottom line.
        if (capLeft!=null) {
            capLeft.setPosition(x1-maxWidth,y1-capLeft.getHeight());
        }
        if (capRight!=null) {
            capRight.setPosition(x1-maxWidth,y2);
        }

        // The inner pieces follow the same placement rules as the outer ones, using their own
        // cached heights.
        int innerMaxWidth=0;
        if (innerLeft!=null) {
            int width=innerLeft.getWidth();
            int height=innerLeftHeight-top*2;
            innerLeft.setPosition(x1-width,y1);
            innerLeft.setSourceRect(0,0,width,height);
            innerLeft.setSize(width,height);
            innerMaxWidth=width;
        }
        if (innerRight!=null) {
            int width=innerRight.getWidth();
            int height=innerRightHeight-top*2;
            innerRight.setPosition(x2,y1);
            innerRight.setSourceRect(0,0,width,height);
            innerRight.setSize(width,height);
        }
        if (innerLeftCap!=null) {
            innerLeftCap.setPosition(x1-innerMaxWidth,y1-innerLeftCap.getHeight());
        }
        if (innerRightCap!=null) {
            innerRightCap.setPosition(x1-innerMaxWidth,y2);
        }
    }

    public int getScrollX() {
        return scrollX;
    }

    public int getScrollY() {
        return scrollY;
    }

    void setScroll(int x, int y) {
        // Only the change is passed on, e.g. moving from (0,0) to (0,5) calls moveBy(0,5); an
        // unchanged scroll does nothing.
        if (this.scrollX!=x || this.scrollY!=y) {
            int dx=x-scrollX;
            int dy=y-scrollY;
            this.scrollX=x;
            this.scrollY=y;
            moveBy(dx,dy);
        }
    }

    public void show() {
        // Returns early only when already active, so a suspended widget is resumed here. Any
        // running hint bubble is ended before the rebuild and the owner's relayout.
        if (shown&&!suspended) return;
        shown=true;
        suspended=false;
        inputEnabled=true;
        HintPanel hintPanel=requireRef().getHintPanel();
        if (hintPanel!=null) hintPanel.endBubble();
        refreshState();
        requireRef().relayout();
    }

    /*
     Hides the dialog.
     */
    public void hide() {
        // Input is disabled together with the flag, so the pointer handlers stop reacting at once.
        if (!shown) return;
        shown=false;
        suspended=false;
        inputEnabled=false;
        refreshState();
        requireRef().relayout();
    }

    /*
     Returns active if showing.
     */
    public boolean isActive() {
        return shown&&!suspended;
    }

    /*
     Suspends the dialog.
     */
    public void suspend() {
        // Keeps shown true, so the frame stays visible, while isIdle now makes the pointer
        // handlers only report whether the point is inside.
        if (shown) {
            suspended=true;
            rebuildButtons();
        }
    }

    public boolean isIdle() {
        // True for both a suspended and a hidden widget.
        return suspended||!shown;
    }

    /*
     Closes and hides the current dialog, or suspends it.
     */
    public void toggle() {
        // The owner decides: closing releases the dialog and hides the panel, otherwise the panel
        // only suspends and keeps its dialog.
        if (requireRef().shouldClose()) {
            closeDialog();
            hide();
        } else {
            suspend();
        }
    }

    private void refreshState() {
        // Everything shown on screen is derived from the current flags and dialog by
        // rebuildButtons.
        rebuildButtons();
    }

    /** Shows the dialog resource. */
    public Dialog openDialog(ResourceRef item) {
        // The reference must resolve to a DialogSpec, otherwise the call throws with messages[0].
        // The reference is recycled only after the dialog has been shown.
        Resource model=item.resolve();
        if (!(model instanceof DialogSpec)) {
            throw new RuntimeException(new StringBuffer(messages[0]).append(model).toString());
        }
        Dialog d=showDialog((DialogSpec)model);
        item.recycle();
        return d;
    }

    public Dialog showDialog(DialogSpec spec) {
        // Closing first keeps at most one Dialog alive. The buttons are not built here; they
        // appear on the next rebuildButtons once shown is true and the dialog reports ready.
        closeDialog();
        dialog=Dialog.obtain(this);
        dialog.setSpec(spec);
        dialog.setActive(true);
        resetAlpha();
        return dialog;
    }

    public void closeDialog() {
        // Passing the current owner to clearInputOwner always clears it, since the identity check
        // compares the field with itself.
        clearInputOwner(inputOwner);
        clearButtons();
        clearCursor();
        clearRenderers();
        // With the dialog gone, rebuildButtons finds nothing to build: it releases the text
        // widgets and only updates frame visibility. The frame sprites are released after that.
        if (dialog!=null) {
            dialog.release();
            dialog=null;
            rebuildButtons();
        }
        releaseRenderers();
    }

    public void setDialogVariable(PooledBytes name, PooledBytes value) {
        // Variable access is a silent no-op, or returns null, while no dialog is open.
        if (this.dialog==null) return;
        this.dialog.setVariable(name,value);
    }

    public PooledBytes getDialogVariable(PooledBytes name) {
        if (this.dialog==null) return null;
        return this.dialog.getVariable(name);
    }

    public void restartDialog() {
        if (this.dialog==null) return;
        this.dialog.restart();
    }

    public void triggerAction() {
        // A tick of 0 lets the dialog update but adds no time to sprite animations.
        onAction(0);
    }

    private void onAction(int tick) {
        if (dialog!=null) {
            // The dialog is updated first. If it then reports the close-default variable as true,
            // the help script is unloaded and this tick skips the animations and onDialogEnd.
            dialog.update(tick);

            PooledBytes sb=getDialogVariable(Variables.VARIABLE__BUTTON__CLOSE_DEFAULT);
            if (sb!=null&&sb.equals(Variables.VARIABLE__BUTTON__TRUE)) {
                unloadScript();
                return;
            }

            updateAnimations(tick);
        }
        // Runs even without a dialog, so a hidden help script is noticed and unloaded.
        onDialogEnd(tick);
    }

    private void moveBy(int x, int y) {
        // The frame is laid out again from cached geometry and the current scroll, while text
        // widgets, the cursor and button sprites are shifted by the delta itself.
        layoutRenderers();
        if (textLayer!=null) textLayer.moveBy(renderHost,x,y);
        if (effectLayer!=null) effectLayer.moveBy(renderHost,x,y);
        if (hoverImage!=null) hoverImage.setPosition(hoverImage.getX()+x,hoverImage.getY()+y);

        MapIterator s1=buttons.iterator();
        while (s1.hasNext()) {
            PooledBytes name=(PooledBytes)s1.next();
            CommandLineItem item=(CommandLineItem)buttons.get(name);
            if (item.textWidget!=null) item.textWidget.moveBy(renderHost,x,y);
            if (item.sprite!=null) item.sprite.setPosition(item.sprite.getX()+x,item.sprite.getY()+y);
            if (item.bodySprite!=null) item.bodySprite.setPosition(item.bodySprite.getX()+x,item.bodySprite.getY()+y);
            if (item.middleSprite!=null) item.middleSprite.setPosition(item.middleSprite.getX()+x,item.middleSprite.getY()+y);
            if (item.rightSprite!=null) item.rightSprite.setPosition(item.rightSprite.getX()+x,item.rightSprite.getY()+y);
            if (item.bottomSprite!=null) item.bottomSprite.setPosition(item.bottomSprite.getX()+x,item.bottomSprite.getY()+y);
        }
        s1.release();
    }

    void rebuildButtons() {
        boolean exists=false;
        // exists requires a shown widget, a dialog and dialog.isReady(); only then is the dialog's
        // state applied and anything dialog-specific built.
        if (shown&&dialog!=null) {
            exists=dialog.isReady();
        }
        if (exists) {
            applyState(dialog.getStateName());
        }
        // Frame visibility follows shown alone, so a suspended widget keeps its frame on screen.
        if (background!=null) background.setVisible(shown);
        if (edgeLeft!=null) edgeLeft.setVisible(shown);
        if (edgeRight!=null) edgeRight.setVisible(shown);
        if (capLeft!=null) capLeft.setVisible(shown);
        if (capRight!=null) capRight.setVisible(shown);
        if (innerLeft!=null) innerLeft.setVisible(shown);
        if (innerRight!=null) innerRight.setVisible(shown);
        if (innerLeftCap!=null) innerLeftCap.setVisible(shown);
        if (innerRightCap!=null) innerRightCap.setVisible(shown);

        LayerSet layers=getLayerMain();
        PooledBytes layerName=null;
        if (exists) {
            // The dialog's font number picks the layer set and its style name is applied to the
            // main text; without a dialog the main set is used.
            layers=layerFor(dialog.getFont());
            layerName=dialog.getStyleName();
        }
        PooledBytes textName=null;
        if (exists) textName=dialog.getText();

        ViewStyle style=(ViewStyle)getStyle();
        // Scroll is added to the origin. A positive dialog size narrows the area and centers it,
        // e.g. area width 400 and dialog width 300 move originX right by 50 and set width 300. A
        // zero or negative size keeps the full area.
        int originX=this.originX+getScrollX();
        int originY=this.originY+getScrollY();
        int width=this.width;
        int height=this.height;
        if (this.dialog!=null) {
            int dialogWidth=this.dialog.getWidth();
            if (dialogWidth>0) {
                originX+=(width-dialogWidth)/2;
                width=dialogWidth;
            }

            int dialogHeight=this.dialog.getHeight();
            if (dialogHeight>0) {
                originY+=(height-dialogHeight)/2;
                height=dialogHeight;
            }
        }

        // Both text widgets are always released here, so the null checks below are always true and
        // the widgets are recreated from scratch.
        if (textLayer!=null) {
            textLayer.release(renderHost);
            textLayer=null;
        }
        if (effectLayer!=null) {
            effectLayer.release(renderHost);
            effectLayer=null;
        }

        if (textName!=null) {
            // text
            if (textLayer==null) {
                textLayer=layers.createWidget(renderHost);
            }
            if (layerName!=null) textLayer.setStyle(renderHost,layerName);
            textLayer.setOffset(renderHost,originX,originY);
            textLayer.setClipRect(renderHost,originX,originY,width,height);
            textLayer.setText(renderHost,textName);
            textLayer.enable(renderHost);
            textLayer.centerOnClip(renderHost,true,true);

            // The effect copy repeats the text with the style's effect font, offset by
            // effectX/effectY and placed one depth below the main text.
            if (style.effectFont!=null) {
                // effect
                if (effectLayer==null) {
                    effectLayer=layers.createWidget(renderHost);
                }
                effectLayer.setStyle(renderHost,style.effectFont,true);
                effectLayer.setOffset(renderHost,originX+style.effectX,originY+style.effectY);
                effectLayer.setClipRect(renderHost,originX+style.effectX,originY+style.effectY,width,height);
                effectLayer.setText(renderHost,textName);
                if (style.effectShade!=1.0F) effectLayer.setShade(renderHost,style.effectShade,1.0F);
                effectLayer.setDepth(renderHost,textLayer.getDepth()-1);
                effectLayer.enable(renderHost);
                effectLayer.centerOnClip(renderHost,true,true);
            }

        }

        // clear cursor
        clearCursor();

        if (exists) {
            // cursor
            PooledBytes cursorName=dialog.getCursor();
            if (cursorName!=null&&style.sprites!=null) {
                ResourceRef i=(ResourceRef)style.sprites.get(cursorName);
                if (i!=null) {
                    hoverImage=renderHost.createSprite(i);
                    if (hoverImage!=null) {
                        // The cursor sprite's own coordinates are treated as an offset from the
                        // content origin.
                        hoverImage.setPosition(originX+hoverImage.getX(),originY+hoverImage.getY());
                        hoverImage.setVisible(true);
                    }
                }
            }
        }

        // The table is emptied before new items are made, so the buttons always match the current
        // command lines.
        clearButtons();

        // now create the buttons
        if (exists) {
            PooledBytes value, name;
            int val;
            ResourceRef item;
            PooledHashtable h;

            // Each command line is an attribute table. Lines without a name are skipped and
            // produce no button.
            MapIterator s1=dialog.commandLines();
            while (s1.hasNext()) {
                h=(PooledHashtable)s1.next();

                name=(PooledBytes)h.get(Variables.COMMAND__LINE__NAME);
                if (name==null) continue;

                // Create a new Command Line ResourceRef.
                CommandLineItem cmi=CommandLineItem.obtain(renderHost);
                // The name is copied twice: one copy becomes the table key and one belongs to the
                // item.
                this.buttons.put(name.copy(),cmi);
                cmi.name=name.copy();

                // Apply commands.
                value=(PooledBytes)h.get(Variables.COMMAND__LINE__TYPE);
                // The type attribute and the whole attribute table are handed to the item, which
                // sets its type and type-specific fields from them.
                cmi.applyCommand(value,h);

                // Use literal text, if given.
                cmi.text=(PooledBytes)h.get(Variables.COMMAND__LINE__TEXT);
                if (cmi.text==null) {
                    // Fallback to variable name.
                    value=(PooledBytes)h.get(Variables.COMMAND__LINE__TEXT_VARIABLE);
                    if (value!=null) cmi.text=getDialogVariable(value);
                }
                if (cmi.text!=null) cmi.text=cmi.text.copy();

                cmi.normalText=(PooledBytes)h.get(Variables.COMMAND__LINE__NORMAL_TEXT);
                if (cmi.normalText!=null) cmi.normalText=cmi.normalText.copy();
                cmi.activeText=(PooledBytes)h.get(Variables.COMMAND__LINE__ACTIVE_TEXT);
                if (cmi.activeText!=null) cmi.activeText=cmi.activeText.copy();

                value=(PooledBytes)h.get(Variables.COMMAND__LINE__IS_TEXT);
                // A present is-text value is parsed with true as default.
                if (value!=null) cmi.isText=BufferFactory.toBoolean(value,true);
                // -1 marks an unset coordinate; a given value is relative to the content origin,
                // e.g. X "20" with originX 150 gives 170. A given value of -1 also counts as
                // unset.
                cmi.x=-1;
                value=(PooledBytes)h.get(Variables.COMMAND__LINE__X);
                if (value!=null) cmi.x=Numbers.parseInt(value);
                if (cmi.x!=-1) cmi.x+=originX;
                cmi.y=-1;
                value=(PooledBytes)h.get(Variables.COMMAND__LINE__Y);
                if (value!=null) cmi.y=Numbers.parseInt(value);
                if (cmi.y!=-1) cmi.y+=originY;
                // By default the text clip is the whole content area.
                cmi.clipX=originX;
                cmi.clipY=originY;
                cmi.clipWidth=width;
                cmi.clipHeight=height;

                value=(PooledBytes)h.get(Variables.COMMAND__LINE__IS_BUTTON_BODY);
                // Without the attribute the body is shown; false keeps the body sprites for layout
                // but hides them.
                boolean isBody=true;
                if (value!=null)
                    isBody=BufferFactory.toBoolean(value,true);
                value=(PooledBytes)h.get(Variables.COMMAND__LINE__BUTTON_SIZE);

                // Body sprites are built only for a positive size and when the style defines a
                // button body; any missing sprite throws with messages[1].
                if (value!=null) {
                    val=BufferFactory.parseInt(value,0);
                    if (val>0&&style.buttonBody!=null) {
                        cmi.bodySprite=renderHost.createSprite(style.buttonBody);
                        if (cmi.bodySprite==null) throw new RuntimeException(new StringBuffer().append(messages[1]).append(style.buttonBody).append("").toString());
                        if (style.buttonMiddle!=null) {
                            cmi.middleSprite=renderHost.createSprite(style.buttonMiddle);
                            if (cmi.middleSprite==null) throw new RuntimeException(new StringBuffer().append(messages[1]).append(style.buttonMiddle).append("").toString());
                        }
                        if (style.buttonRight!=null) {
                            cmi.rightSprite=renderHost.createSprite(style.buttonRight);
                            if (cmi.rightSprite==null) throw new RuntimeException(new StringBuffer().append(messages[1]).append(style.buttonRight).append("").toString());
                        }
                        if (style.buttonBottom!=null) {
                            cmi.bottomSprite=renderHost.createSprite(style.buttonBottom);
                            if (cmi.bottomSprite==null) throw new RuntimeException(new StringBuffer().append(messages[1]).append(style.buttonBottom).append("").toString());
                        }
                        int x=style.buttonX;
                        int y=style.buttonY;

                        // The requested size is capped at the body sprite width unless the body is
                        // hidden, e.g. body 120 wide: size 80 gives 80, size 200 gives 120 when
                        // shown and 200 when hidden.
                        int breadth=cmi.bodySprite.getWidth();
                        if (val<breadth) breadth=val;
                        else {
                            if (!isBody) breadth=val;
                        }
                        int maxY=cmi.bodySprite.getHeight();

                        // The given x/y is used as the box center; an unset one is the area
                        // center. The box is then shifted half its size, e.g. originX 100, area
                        // width 400, breadth 120, middle 10: center 300, width 130, clipX 235.
                        cmi.clipX=cmi.x; // Correct X.
                        if (cmi.clipX<0) cmi.clipX=originX+cmi.clipWidth/2; // Center If it Needed.
                        cmi.clipY=cmi.y; // Correct Y.
                        if (cmi.clipY<0) cmi.clipY=originY+cmi.clipHeight/2; // Center If it Needed.
                        cmi.clipWidth=breadth;
                        cmi.clipHeight=maxY;
                        if (cmi.middleSprite!=null) cmi.clipWidth+=cmi.middleSprite.getWidth();

                        cmi.clipX-=cmi.clipWidth/2;
                        cmi.clipY-=cmi.clipHeight/2;
                        cmi.x=cmi.clipX;
                        cmi.y=cmi.clipY;

                        // The body is drawn offset by the style's buttonX/buttonY from the box; x3
                        // and y3 mark its right and bottom edges.
                        int x2=(cmi.clipX+x);
                        int y2=(cmi.clipY+y);
                        cmi.bodySprite.setSourceRect(0,0,breadth,maxY);
                        cmi.bodySprite.setSize(breadth,maxY);

                        cmi.bodySprite.setPosition(x2,y2);
                        cmi.bodySprite.setVisible(isBody);

                        int x3=x2+breadth;
                        int y3=y2+maxY;

                        // The middle and right pieces start at the body's right edge, and the
                        // bottom piece spans the body width just below it.
                        if (cmi.middleSprite!=null) {// Vertical Middle.
                            cmi.middleSprite.setPosition(x3,y2);
                            cmi.middleSprite.setVisible(isBody);
                        }
                        if (cmi.rightSprite!=null) { // Right Vertical.
                            cmi.rightSprite.setPosition(x3,y2);
                            cmi.rightSprite.setTransform(-1.0F,1.0F);
                            cmi.rightSprite.setVisible(isBody);
                        }
                        if (cmi.bottomSprite!=null) { // Bottom Horizontal.
                            cmi.bottomSprite.setSourceRect(0,0,x3-x2,cmi.bottomSprite.getHeight());
                            cmi.bottomSprite.setSize(x3-x2,cmi.bottomSprite.getHeight());
                            cmi.bottomSprite.setPosition(x2,y3);
                            cmi.bottomSprite.setTransform(-1.0F,1.0F);
                            cmi.bottomSprite.setVisible(isBody);
                        }

                        // Icons narrow the text clip: decrease_x from the left and decrease_y from
                        // the right. For example a 16-pixel check icon at offset 4 with a 10-pixel
                        // middle piece gives decrease_x 10.
                        int decrease_x=0;
                        int decrease_y=0;
                        if (cmi.type==4) {
                            if (style.checkIcon!=null) {
                                cmi.icon=renderHost.createSprite(style.checkIcon);
                                cmi.icon.setPosition(x2+style.checkIconX,y2+style.checkIconY);
                                cmi.icon.setVisible(true);
                                decrease_x=cmi.icon.getWidth()+style.checkIconX;
                                if (cmi.middleSprite!=null) decrease_x-=cmi.middleSprite.getWidth();
                            }
                        } else if (cmi.type==5) {
                            if (style.radioIcon!=null) {
                                cmi.icon=renderHost.createSprite(style.radioIcon);
                                cmi.icon.setPosition(x2+style.radioIconX,y2+style.radioIconY);
                                cmi.icon.setVisible(true);
                                decrease_x=cmi.icon.getWidth()+style.radioIconX;
                                if (cmi.middleSprite!=null) decrease_x-=cmi.middleSprite.getWidth();
                            }
                        } else if (cmi.type==6) {
                            if (style.spinLeftIcon!=null) {
                                cmi.icon=renderHost.createSprite(style.spinLeftIcon);
                                cmi.icon.setPosition(x2+style.spinIconX,y2+style.spinIconY);
                                cmi.icon.setVisible(true);
                                decrease_x=cmi.icon.getWidth()+style.spinIconX;
                                if (cmi.middleSprite!=null) decrease_x-=cmi.middleSprite.getWidth();
                            }
                            if (style.spinRightIcon!=null) {
                                cmi.secondIcon=renderHost.createSprite(style.spinRightIcon);
                                // The right spin icon ends at the last pixel of the body plus
                                // middle piece, inset by spinIconX.
                                cmi.secondIcon.setPosition(x2+breadth-1+(cmi.middleSprite!=null?cmi.middleSprite.getWidth():0)-style.spinIconX-cmi.secondIcon.getWidth(),y2+style.spinIconY);
                                cmi.secondIcon.setVisible(true);
                                decrease_y=cmi.secondIcon.getWidth()+style.spinIconX;
                                if (cmi.middleSprite!=null) decrease_y-=cmi.middleSprite.getWidth();
                            }
                        }
                        cmi.x+=decrease_x;
                        cmi.clipX+=decrease_x;
                        cmi.clipWidth=cmi.clipWidth-(decrease_x+decrease_y);
                    }
                }
                // z-order
                cmi.priority=-1;
                value=(PooledBytes)h.get(Variables.COMMAND__LINE__PRIORITY);
                if (value!=null) cmi.priority=BufferFactory.parseInt(value,-1);

                /*
                 * Pick item sprite.
                 */
                value=(PooledBytes)h.get(Variables.COMMAND__LINE__SPRITE);
                // A name missing from the style's sprites is tried as a dialog variable; its value
                // then names the sprite, and the variable name is kept so updateSprite can follow
                // later changes.
                if (value!=null&&style.sprites!=null) {
                    // variable?
                    item=(ResourceRef)style.sprites.get(value);
                    if (item==null) {
                        PooledBytes variable=dialog.getVariable(value);
                        if (variable!=null) {
                            // replace name
                            cmi.spriteVariable=value.copy();
                            value=variable;
                            item=(ResourceRef)style.sprites.get(value);
                        }
                    }
                    // These may still be -1, which updateSprite treats as center in the area.
                    cmi.spriteX=cmi.x;
                    cmi.spriteY=cmi.y;
                    PooledBytes hasPos=(PooledBytes)h.get(Variables.COMMAND__LINE__SPRITE_HAS_POS);
                    if (hasPos!=null) {
                        cmi.spriteHasPos=hasPos.equals(Variables.VARIABLE__BUTTON__TRUE);
                    }
                    cmi.spriteName=value.copy();
                    // The animation attribute may itself name a dialog variable, whose value then
                    // replaces it.
                    cmi.animation=(PooledBytes)h.get(Variables.COMMAND__LINE__SPRITE_ANIM);
                    if (cmi.animation!=null) {
                        value=dialog.getVariable(cmi.animation);
                        if (value!=null) cmi.animation=value;
                    }
                    if (cmi.animation!=null) cmi.animation=cmi.animation.copy();
                    // Counters start at zero before updateSprite, which calls animate with zero
                    // ticks to show the first frame.
                    cmi.animPos=0;
                    cmi.animTicks=0;
                    cmi.animFrames=0;
                    cmi.loopCount=0;
                    updateSprite(cmi);
                }
                // Unset coordinates fall back to the origin for the text only after the sprite has
                // been placed with its -1 values.
                if (cmi.x<0) cmi.x=originX;
                if (cmi.y<0) cmi.y=originY;
                value=(PooledBytes)h.get(Variables.COMMAND__LINE__FONT);
                // A font attribute overrides the dialog's font when choosing the layer set.
                if (value!=null) val=Numbers.parseInt(value);
                else val=this.dialog.getFont();

                layers=layerFor(val);
                // Offset of the text.
                int offset=BufferFactory.parseInt((PooledBytes)h.get(Variables.COMMAND__LINE__CLIP_OFFSET),0);
                // text
                cmi.textWidget=layers.createWidget(renderHost);
                cmi.textWidget.setOffset(renderHost,cmi.x+offset,cmi.y);
                cmi.textWidget.setClipRect(renderHost,cmi.clipX+offset,cmi.clipY,cmi.clipWidth-offset*2,cmi.clipHeight);
                if (cmi.priority>=0) cmi.textWidget.setDepth(renderHost,cmi.priority);
                if (cmi.isText) cmi.textWidget.centerOnClip(renderHost,true,true);
                value=(PooledBytes)h.get(Variables.COMMAND__LINE__TYPE);
                cmi.textWidget.enable(renderHost);
                PooledBytes effectFont;
                int left,top;
                float shade;
                // Type 1 lines use the dialog text's effect style; all other types use the button
                // effect style.
                if (cmi.type==1) {
                    effectFont=style.effectFont;
                    left=style.effectX;
                    top=style.effectY;
                    shade=style.effectShade;
                } else {
                    effectFont=style.buttonEffectFont;
                    left=style.buttonEffectX;
                    top=style.buttonEffectY;
                    shade=style.buttonEffectShade;
                }
                if (effectFont!=null) {
                    // text icon
                    cmi.effectWidget=layers.createWidget(renderHost);
                    cmi.effectWidget.setStyle(renderHost,effectFont,true);
                    cmi.effectWidget.setOffset(renderHost,cmi.x+offset+left,cmi.y+top);
                    cmi.effectWidget.setClipRect(renderHost,cmi.clipX+offset+left,cmi.clipY+top,cmi.clipWidth-(offset*2),cmi.clipHeight);
                    cmi.effectShade=shade;
                    if (cmi.effectShade!=1.0F) cmi.effectWidget.setShade(renderHost,cmi.effectShade,1.0F);
                    // The button's effect copy is placed one depth above its text, the reverse of
                    // the dialog text's effect.
                    cmi.effectWidget.setDepth(renderHost,cmi.textWidget.getDepth()+1);
                    if (cmi.isText) cmi.effectWidget.centerOnClip(renderHost,true,true);
                    cmi.effectWidget.enable(renderHost);
                }

                // Marked stale so the redraw below fills in each item's text and frames.
                cmi.upToDate=false;
                cmi.hovered=false;
            }
            s1.release();
            redraw();
        }
    }

    private void clearButtons() {
        this.buttons.clearAll();
    }

    private void redraw() {
        refreshButtons(false);
    }

    /*
     Updates hover state, texts and sprite frames of the buttons; force redraws all of them.
     */
    public void refreshButtons(boolean force) {
        if (shown&&dialog!=null) {
            MapIterator s1=buttons.iterator();
            while (s1.hasNext()) {
                PooledBytes name=(PooledBytes)s1.next();
                CommandLineItem cmi=(CommandLineItem)buttons.get(name);
                boolean hovered=false;
                // Only items with a body sprite are shown as disabled while input is off.
                boolean disabled=!inputEnabled&&cmi.bodySprite!=null;
                if (cmi.textWidget!=null&&cmi.textWidget.getText()!=null) {
                    Rect bounds=cmi.textWidget.getBounds();
                    if (bounds.isSet()) {
                        // Hit tests are half-open, e.g. a sprite at x 10 and 20 wide is hovered
                        // from 10 to 29 but not at 30. Any hovered piece makes the whole item
                        // hovered.
                        hovered=mouseX>=bounds.getX()&&mouseY>=bounds.getY()&&mouseX<bounds.getX()+bounds.getWidth()&&mouseY<bounds.getY()+bounds.getHeight();
                    }
                }
                if (cmi.sprite!=null) {
                    hovered|=cmi.sprite.isVisible()&&mouseX>=cmi.sprite.getX()&&mouseY>=cmi.sprite.getY()&&mouseX<cmi.sprite.getX()+cmi.sprite.getWidth()
                            &&mouseY<cmi.sprite.getY()+cmi.sprite.getHeight();
                }
                if (cmi.bodySprite!=null) {
                    hovered|=cmi.bodySprite.isVisible()&&mouseX>=cmi.bodySprite.getX()&&mouseY>=cmi.bodySprite.getY()&&mouseX<cmi.bodySprite.getX()+cmi.bodySprite.getWidth()
                            &&mouseY<cmi.bodySprite.getY()+cmi.bodySprite.getHeight();
                }
                if (cmi.middleSprite!=null) {
                    hovered|=cmi.middleSprite.isVisible()&&mouseX>=cmi.middleSprite.getX()&&mouseY>=cmi.middleSprite.getY()&&mouseX<cmi.middleSprite.getX()+cmi.middleSprite.getWidth()
                            &&mouseY<cmi.middleSprite.getY()+cmi.middleSprite.getHeight();
                }
                if (cmi.icon!=null) {
                    hovered|=cmi.icon.isVisible()&&mouseX>=cmi.icon.getX()&&mouseY>=cmi.icon.getY()&&mouseX<cmi.icon.getX()+cmi.icon.getWidth()
                            &&mouseY<cmi.icon.getY()+cmi.icon.getHeight();
                }
                if (cmi.secondIcon!=null) {
                    hovered|=cmi.secondIcon.isVisible()&&mouseX>=cmi.secondIcon.getX()&&mouseY>=cmi.secondIcon.getY()&&mouseX<cmi.secondIcon.getX()+cmi.secondIcon.getWidth()
                            &&mouseY<cmi.secondIcon.getY()+cmi.secondIcon.getHeight();
                }
                if (disabled) hovered=false;
                boolean selected=false;
                // A selected radio button is drawn as hovered regardless of the pointer.
                if (cmi.type==5) {
                    PooledBytes value=dialog.getVariable(cmi.radioVariable);
                    if (value!=null&&value.equals(cmi.name)) selected=true;
                }
                if (selected) hovered=true;
                if (cmi.hovered!=hovered) {
                    cmi.hovered=hovered;
                    cmi.upToDate=false;
                }
                // Items are rebuilt only when their hover state changed, when force is set, or
                // when a click marked them stale.
                if (force) cmi.upToDate=false;
                if (!cmi.upToDate) {
                    cmi.upToDate=true;
                    if (cmi.type==5) {
                        PooledBytes value=dialog.getVariable(cmi.radioVariable);
                        if (value!=null&&value.equals(cmi.name)) selected=true;
                    }
                    TextBuilder tb=TextBuilder.obtain();
                    boolean toggle=false;
                    boolean checked=false;
                    // Text is composed as hover-dependent prefix, then the base text, then a type
                    // suffix: type 2 a variable value, type 4 checked or unchecked text, type 6
                    // prefix, value and suffix.
                    if (cmi.hovered) {
                        if (cmi.activeText!=null) tb.appendBytes(cmi.activeText);
                    } else if (cmi.normalText!=null) {
                        tb.appendBytes(cmi.normalText);
                    }
                    if (cmi.text!=null) tb.appendBytes(cmi.text);
                    if (cmi.type!=0) {
                        if (cmi.type==2) {
                            if (cmi.textVariable!=null) {
                                PooledBytes value=dialog.getVariable(cmi.textVariable);
                                if (value!=null) tb.appendBytes(value);
                            }
                        } else if (cmi.type==4) {
                            toggle=true;
                            boolean on=false;
                            if (cmi.checkVariable!=null) {
                                PooledBytes value=dialog.getVariable(cmi.checkVariable);
                                if (value!=null&&value.equals(Variables.VARIABLE__BUTTON__TRUE)) on=true;
                            }
                            if (on) {
                                if (cmi.checkedText!=null) tb.appendBytes(cmi.checkedText);
                                checked=true;
                            } else if (cmi.uncheckedText!=null) {
                                tb.appendBytes(cmi.uncheckedText);
                            }
                        } else if (cmi.type==5) {
                            toggle=true;
                            if (selected) checked=true;
                        } else if (cmi.type==6) {
                            toggle=true;
                            if (cmi.spinPrefix!=null) tb.appendBytes(cmi.spinPrefix);
                            PooledBytes value=dialog.getVariable(cmi.spinVariable);
                            if (value==null) tb.appendString("");
                            else tb.appendBytes(value);
                            if (cmi.spinSuffix!=null) tb.appendBytes(cmi.spinSuffix);
                        }
                    }
                    PooledBytes text=tb.toByteString();
                    if (cmi.textWidget!=null) {
                        cmi.textWidget.setText(renderHost,text);
                        // Disabled items are drawn at shade 0.5, and their effect copy at half its
                        // configured shade.
                        if (disabled) cmi.textWidget.setShade(renderHost,0.5F,1.0F);
                        else cmi.textWidget.setShade(renderHost,1.0F,0.0F);
                    }
                    if (cmi.effectWidget!=null) {
                        cmi.effectWidget.setText(renderHost,text);
                        if (disabled) cmi.effectWidget.setShade(renderHost,cmi.effectShade*0.5F,1.0F);
                        else if (cmi.effectShade!=1.0F) cmi.effectWidget.setShade(renderHost,cmi.effectShade,1.0F);
                        else cmi.effectWidget.setShade(renderHost,1.0F,0.0F);
                    }
                    // The composed text is released once both widgets have received it.
                    text.release();
                    updateSprite(cmi);
                    // Bit 0 marks hover when there are at least two frames and bit 1 marks a
                    // toggle type when there are at least four, e.g. a hovered checkbox body with
                    // four frames shows frame 3. Animated sprites are left to animate.
                    if (cmi.sprite!=null&&cmi.animation==null) {
                        int frame=0;
                        int count=cmi.sprite.getFrameCount();
                        if (count>0) {
                            if (count>=2&&cmi.hovered) frame|=1;
                            if (count>=4&&toggle) frame|=2;
                            cmi.sprite.setFrame(frame);
                        }
                    }
                    if (cmi.bodySprite!=null) {
                        int frame=0;
                        int count=cmi.bodySprite.getFrameCount();
                        if (count>0) {
                            if (count>=2&&cmi.hovered) frame|=1;
                            if (count>=4&&toggle) frame|=2;
                            cmi.bodySprite.setFrame(frame);
                        }
                    }
                    if (cmi.middleSprite!=null) {
                        int frame=0;
                        int count=cmi.middleSprite.getFrameCount();
                        if (count>0) {
                            if (count>=2&&cmi.hovered) frame|=1;
                            if (count>=4&&toggle) frame|=2;
                            cmi.middleSprite.setFrame(frame);
                        }
                    }
                    // Icons use checked rather than toggle for bit 1, so a radio icon shows its
                    // second pair of frames only while selected.
                    if (cmi.icon!=null) {
                        int frame=0;
                        int count=cmi.icon.getFrameCount();
                        if (count>0) {
                            if (count>=2&&cmi.hovered) frame|=1;
                            if (count>=4&&checked) frame|=2;
                            cmi.icon.setFrame(frame);
                        }
                    }
                    if (cmi.secondIcon!=null) {
                        int frame=0;
                        int count=cmi.secondIcon.getFrameCount();
                        if (count>0) {
                            if (count>=2&&cmi.hovered) frame|=1;
                            if (count>=4&&checked) frame|=2;
                            cmi.secondIcon.setFrame(frame);
                        }
                    }
                }
            }
            s1.release();
        }
    }

    /*
     Clicking the top strip of the screen opens the help; otherwise applies a click on a button.
     */
    private boolean handleClick() {
        boolean handled=false;
        // A click in this strip opens help and counts as handled, but the button loop below still
        // runs.
        if (shown&&mouseX<798&&mouseY<2) {
            showHelp();
            handled=true;
        }
        if (shown&&dialog!=null) {
            boolean anyChanged=false;
            boolean pendingReset=false;
            boolean executed=false;
            ViewStyle style=(ViewStyle)getStyle();
            MapIterator s1=buttons.iterator();
            while (s1.hasNext()) {
                PooledBytes name=(PooledBytes)s1.next();
                CommandLineItem cmi=(CommandLineItem)buttons.get(name);
                // Items without a name and type 0 items do not react to clicks.
                if (cmi.name==null||cmi.type==0) continue;
                // The hit area is the union of the text bounds and every visible sprite piece of
                // the item; an item with none of them can never be hit.
                Rect area=Rect.obtain();
                if (cmi.textWidget!=null&&cmi.textWidget.getText()!=null) {
                    Rect bounds=cmi.textWidget.getBounds();
                    if (bounds.isSet()) {
                        if (area.isSet()) area.union(bounds);
                        else area.copyFrom(bounds);
                    }
                }
                if (cmi.sprite!=null&&cmi.sprite.isVisible()) {
                    Rect bounds=Rect.obtain();
                    bounds.set(cmi.sprite.getX(),cmi.sprite.getY(),cmi.sprite.getWidth(),cmi.sprite.getHeight());
                    if (area.isSet()) area.union(bounds);
                    else area.copyFrom(bounds);
                    bounds.release();
                }
                if (cmi.bodySprite!=null&&cmi.bodySprite.isVisible()) {
                    Rect bounds=Rect.obtain();
                    bounds.set(cmi.bodySprite.getX(),cmi.bodySprite.getY(),cmi.bodySprite.getWidth(),cmi.bodySprite.getHeight());
                    if (area.isSet()) area.union(bounds);
                    else area.copyFrom(bounds);
                    bounds.release();
                }
                if (cmi.middleSprite!=null&&cmi.middleSprite.isVisible()) {
                    Rect bounds=Rect.obtain();
                    bounds.set(cmi.middleSprite.getX(),cmi.middleSprite.getY(),cmi.middleSprite.getWidth(),cmi.middleSprite.getHeight());
                    if (area.isSet()) area.union(bounds);
                    else area.copyFrom(bounds);
                    bounds.release();
                }
                if (cmi.icon!=null&&cmi.icon.isVisible()) {
                    Rect bounds=Rect.obtain();
                    bounds.set(cmi.icon.getX(),cmi.icon.getY(),cmi.icon.getWidth(),cmi.icon.getHeight());
                    if (area.isSet()) area.union(bounds);
                    else area.copyFrom(bounds);
                    bounds.release();
                }
                if (cmi.secondIcon!=null&&cmi.secondIcon.isVisible()) {
                    Rect bounds=Rect.obtain();
                    bounds.set(cmi.secondIcon.getX(),cmi.secondIcon.getY(),cmi.secondIcon.getWidth(),cmi.secondIcon.getHeight());
                    if (area.isSet()) area.union(bounds);
                    else area.copyFrom(bounds);
                    bounds.release();
                }
                boolean hit=false;
                if (area.isSet()) {
                    hit=mouseX>=area.getX()&&mouseY>=area.getY()&&mouseX<area.getX()+area.getWidth()&&mouseY<area.getY()+area.getHeight();
                }
                area.release();
                boolean changed=false;
                if (hit) {
                    handled=true;
                    // Type 4 flips only values that equal the true or false constants exactly; the
                    // click sound plays whenever the variable exists.
                    if (cmi.type==4) {
                        if (cmi.checkVariable!=null) {
                            PooledBytes value=dialog.getVariable(cmi.checkVariable);
                            if (value!=null) {
                                requireRef().playSound(style.clickSound);
                                if (value.equals(Variables.VARIABLE__BUTTON__TRUE)) {
                                    dialog.setVariable(cmi.checkVariable,Variables.VARIABLE__BUTTON__FALSE);
                                    changed=true;
                                } else if (value.equals(Variables.VARIABLE__BUTTON__FALSE)) {
                                    dialog.setVariable(cmi.checkVariable,Variables.VARIABLE__BUTTON__TRUE);
                                    changed=true;
                                }
                            }
                        }
                    } else if (cmi.type==3) {
                        // When the target names a dialog section, that section is executed and the
                        // loop stops at once, skipping the remaining buttons and the redraw;
                        // otherwise the target value is stored if it differs.
                        if (cmi.targetVariable!=null&&cmi.targetValue!=null) {
                            if (dialog.hasSection(cmi.targetVariable)) {
                                requireRef().playSound(style.clickSound);
                                dialog.execute(cmi.targetVariable);
                                executed=true;
                                break;
                            }
                            PooledBytes value=dialog.getVariable(cmi.targetVariable);
                            if (!cmi.targetValue.equals(value)) {
                                requireRef().playSound(style.clickSound);
                                dialog.setVariable(cmi.targetVariable,cmi.targetValue);
                                changed=true;
                            }
                        }
                    } else if (cmi.type==5) {
                        if (cmi.radioVariable!=null&&cmi.name!=null) {
                            PooledBytes value=dialog.getVariable(cmi.radioVariable);
                            // Type 5 stores its own name in the shared radio variable, which
                            // deselects every other button using that variable.
                            if (!cmi.name.equals(value)) {
                                requireRef().playSound(style.clickSound);
                                dialog.setVariable(cmi.radioVariable,cmi.name);
                                changed=true;
                            }
                        }
                    } else if (cmi.type==6&&cmi.spinVariable!=null) {
                        // The left half of the area steps down and the right half up. Out of range
                        // values clamp, or wrap by the range size, e.g. min 1, max 5, step 1, at 1
                        // clicked left: 0 wraps to 5 or clamps to 1. A missing value counts as 0.
                        int current=BufferFactory.parseInt(dialog.getVariable(cmi.spinVariable),0);
                        int next;
                        // left half decreases, right half increases
                        if (mouseX<area.getX()+area.getWidth()/2) {
                            next=current-cmi.spinStep;
                        } else {
                            next=current+cmi.spinStep;
                        }
                        if (next<cmi.spinMin) {
                            if (cmi.spinWrap) next+=cmi.spinMax-cmi.spinMin+1;
                            else next=cmi.spinMin;
                        } else if (next>cmi.spinMax) {
                            if (cmi.spinWrap) next-=cmi.spinMax-cmi.spinMin+1;
                            else next=cmi.spinMax;
                        }
                        PooledBytes value=BufferFactory.valueOf(next);
                        dialog.setVariable(cmi.spinVariable,value);
                        value.release();
                        requireRef().playSound(style.clickSound);
                        changed=true;
                    }
                }
                if (changed) {
                    anyChanged=true;
                    cmi.upToDate=false;
                }
            }
            s1.release();
            if (executed) return handled;
            if (pendingReset) {
                MapIterator s2=buttons.iterator();
                while (s2.hasNext()) {
                    PooledBytes name=(PooledBytes)s2.next();
                    CommandLineItem cmi=(CommandLineItem)buttons.get(name);
                }
                s2.release();
            }
            // Only changed items were marked stale, so the redraw rebuilds just those plus any
            // whose hover changed.
            if (anyChanged) redraw();
            return handled;
        }
        return handled;
    }

    /*
     Returns <code>true</code> if the specified point is inside of the dialog area.
     */
    private boolean containsPoint(int x,int y) {
        // Uses the state area without scroll or dialog centering, half-open; always false while
        // hidden or without a dialog.
        if (!shown||dialog==null) return false;
        int startX=originX;
        int startY=originY;
        int endX=startX+width;
        int endY=startY+height;
        return (x>=startX&&x<endX&&y>=startY&&y<endY);
    }

    private void clearCursor() {
        if (hoverImage!=null) {
            renderHost.releaseSprite(hoverImage);
            hoverImage=null;
        }
    }

    private void setMousePos(int mouseX,int mouseY) {
        // mouseMoved is raised only for a real change, so repeated events at one point cause no
        // redraw.
        if (this.mouseX==mouseX&&this.mouseY==mouseY) return;
        this.mouseX=mouseX;
        this.mouseY=mouseY;
        mouseMoved=true;
    }

    /*
     Redraw if mouse moved since last draw.
     */
    private void flushMouse() {
        // Hover changes are applied at most once per flush, not once per pointer event.
        if (mouseMoved) {
            mouseMoved=false;
            redraw();
        }
    }

    private void refreshWidgets() {
        // Refreshes the two dialog text widgets and each button widget that has text, leaving the
        // redraw decision to the widgets.
        if (textLayer!=null) textLayer.refreshIfNeeded(renderHost);
        if (effectLayer!=null) effectLayer.refreshIfNeeded(renderHost);

        if (buttons!=null) {
            CommandLineItem cmi;
            MapIterator s1=buttons.iterator();
            while (s1.hasNext()) {
                PooledBytes name=(PooledBytes)s1.next();
                cmi=(CommandLineItem)buttons.get(name);
                if (cmi.textWidget!=null&&cmi.textWidget.getText()!=null) cmi.textWidget.refreshIfNeeded(renderHost);
                if (cmi.effectWidget!=null&&cmi.effectWidget.getText()!=null) cmi.effectWidget.refreshIfNeeded(renderHost);
            }
            s1.release();
        }
    }

    /*
     Recreates the item's sprite when it is missing or its name variable changed.
     */
    private void updateSprite(CommandLineItem cmi) {
        ViewStyle style=(ViewStyle)getStyle();
        ResourceRef item;
        PooledBytes value;
        if (style.sprites==null) return;

        boolean recreate=false;
        // A missing sprite is always rebuilt; an existing one only when its tracked variable was
        // removed or names a different sprite.
        if (cmi.sprite==null) recreate=true;

        if (cmi.spriteVariable!=null) {
            value=this.dialog.getVariable(cmi.spriteVariable);
            if (value==null) {
                if (cmi.spriteName!=null) {
                    cmi.spriteName.release();
                    cmi.spriteName=null;
                    recreate=true;
                }
            } else if (!value.equals(cmi.spriteName)) {
                if (cmi.spriteName!=null) {
                    cmi.spriteName.release();
                }
                cmi.spriteName=value.copy();
                recreate=true;
            }
        }
        if (recreate==false) return;

        if (cmi.sprite!=null) {
            // Sprites created here are released, while borrowed registered sprites are only hidden
            // because renderersByName still owns them.
            if (cmi.ownsSprite) {
                cmi.ownsSprite=false;
                renderHost.releaseSprite(cmi.sprite);
            } else {
                cmi.sprite.setVisible(false);
            }
            cmi.sprite=null;
        }
        if (cmi.spriteName!=null) {
            // The style's sprite table is searched first, then the registered sprites.
            item=(ResourceRef)style.sprites.get(cmi.spriteName);
            if (item!=null) {
                cmi.sprite=renderHost.createSprite(item);
                cmi.ownsSprite=true;
            } else {
                cmi.sprite=(Element)renderersByName.get(cmi.spriteName);
                cmi.ownsSprite=false;
            }
            if (cmi.sprite!=null) {
                // Unless the line gives its own position, a negative coordinate centers the sprite
                // in the area, e.g. originX 100, width 400 and a 50-wide sprite give x 275.
                if (cmi.spriteHasPos==false) {
                    int x=originX;
                    int y=originY;
                    int width=this.width;
                    int height=this.height;
                    cmi.sprite.setPosition(
                            cmi.spriteX<0?x+width/2-cmi.sprite.getWidth()/2:cmi.spriteX
                            ,cmi.spriteY<0?y+height/2-cmi.sprite.getHeight()/2:cmi.spriteY);
                }
                cmi.sprite.setVisible(true);
                if (cmi.priority>=0) cmi.sprite.setDepth(cmi.priority);
                // Zero ticks only applies the frame and visibility for the current script
                // position.
                animate(cmi,0);
            }
        }
    }

    /*
     Advances the sprite animation script by the given ticks. Entries are
     "frames:delay" separated by ","; "!v" toggles visibility, "!r" and "!l"
     enter a bracketed sub-script by random chance or for a number of loops.
     */
    private void animate(CommandLineItem cmi,int spf) {
        if (cmi.sprite==null) return;
        if (cmi.animation==null) return;
        if (cmi.animation.length()==0) return;
        int frameCount=cmi.sprite.getFrameCount();
        if (frameCount<=0) return;
        int frame=cmi.sprite.getFrame();
        boolean visible=cmi.sprite.isVisible();
        // Entries are consumed until one has to wait for more ticks, or the script is malformed,
        // which returns without changing the sprite.
        while (true) {
            // At the end of the script the loop count drops. Inside a sub-script with no loops
            // left the saved parent script resumes at its saved position; otherwise the current
            // script restarts at 0.
            if (cmi.animPos>=cmi.animation.length()) {
                if (cmi.loopCount>0) cmi.loopCount--;
                if (cmi.savedAnimation!=null&&cmi.loopCount<=0) {
                    cmi.animation.release();
                    cmi.animation=cmi.savedAnimation;
                    cmi.savedAnimation=null;
                    cmi.animPos=cmi.savedAnimPos;
                    cmi.animFrames=0;
                    cmi.animTicks=0;
                    continue;
                }
                cmi.animPos=0;
            }
            // Each pass through the start of a script makes the sprite visible again.
            if (cmi.animPos==0) visible=true;

            int index;
            // loop
            if (cmi.animation.charAt(cmi.animPos)=='!') {
                // check loop type
                if ((++cmi.animPos)>=cmi.animation.length()) continue;
                char type=cmi.animation.charAt(cmi.animPos++);
                // The number between the letter and '[' is the chance or the loop count; the
                // parent resumes after the comma following ']', or at 0 without one. A negative
                // number skips the sub-script.
                if (type=='r' || type=='l') {
                    if (cmi.animPos>=cmi.animation.length()) continue;
                    index=cmi.animation.indexOf(91,cmi.animPos); // skip "["
                    if (index<0) continue;
                    int index2=cmi.animation.indexOf(93,index); // skip "]"
                    if (index2<0) continue;
                    int index3=cmi.animation.indexOf(44,index2); // skip ","
                    PooledBytes value=cmi.animation.substring(cmi.animPos,index);
                    int rndx=BufferFactory.parseInt(value,-1);
                    value.release();
                    if (index3<0) {
                        cmi.animPos=0;
                    } else {
                        cmi.animPos=index3+1;
                    }
                    if (rndx<0) continue;
                    if (type=='r') {
                        // For 'r' the sub-script is entered only when the random draw is 0.
                        if (renderHost.random(rndx)!=0) continue;
                    } else if (type=='l') {
                        cmi.loopCount=rndx;
                    }
                    // enter the bracketed part unless already inside one
                    if (cmi.savedAnimation!=null) continue;
                    // remember where to resume
                    cmi.savedAnimation=cmi.animation;
                    cmi.savedAnimPos=cmi.animPos;
                    cmi.animation=cmi.savedAnimation.substring(index+1,index2);
                    cmi.animPos=0;
                    cmi.animFrames=0;
                    cmi.animTicks=0;
                    visible=true;
                    continue;
                } else if (type=='v') {
                    // 'v' flips visibility and moves past its comma, or back to the start when it
                    // is the last entry.
                    index=cmi.animation.indexOf(44,cmi.animPos); // skip ","
                    if (index<0) {
                        cmi.animPos=0;
                    } else {
                        cmi.animPos=index+1;
                    }
                    visible=!visible;
                }
                continue;
            }

            // animation
            index=cmi.animation.indexOf(58,cmi.animPos); // Skip ":".
            // A frame entry needs a ':' that is not the last character. A negative frame count
            // steps backwards by its size.
            if (index<0||index>=cmi.animation.length()-1) return;
            PooledBytes value=cmi.animation.substring(cmi.animPos,index);
            int x1=BufferFactory.parseInt(value,-1);
            value.release();
            boolean shouldDecrease=false;
            if (x1<0) {
                shouldDecrease=true;
                x1=-x1;
            }
            index++;

            // End Index
            int index2=cmi.animation.indexOf(44,index); // skip ","
            if (index2<0) index2=cmi.animation.length();
            value=cmi.animation.substring(index,index2);
            int x2=BufferFactory.parseInt(value,-1000); // get second Integer
            value.release();
            // -1000 marks an unparsable delay and stops the animation without touching the sprite.
            if (x2==-1000) return;

            // A count of 0 resets to frame 0 and moves on at once, leaving a negative tick count
            // so the next timed entry waits longer by renderHost.random(delay).
            if (x1==0) {
                // change frame
                frame=0;
                cmi.animFrames=0;
                cmi.animTicks=-renderHost.random(x2);
            } else if (x2==0) {
                if(shouldDecrease)frame-=x1;
                else frame+=x1;
                cmi.animFrames+=x1;
            } else if (x2>0&&spf>0) {
                // Ticks feed only one entry per call because spf is zeroed. Each full delay
                // advances one frame, e.g. delay 3 and 7 ticks give 2 frames with 1 tick left
                // over.
                cmi.animTicks+=spf;
                spf=0;
                if (cmi.animTicks>=x2) {
                    int x3=cmi.animTicks/x2;
                    cmi.animTicks%=x2;

                    if(shouldDecrease)frame-=x3;
                    else frame+=x3;
                    cmi.animFrames+=x3;
                }
            }
            // Once the entry's frame count is reached, the extra frames carry over to the next
            // entry.
            if (cmi.animFrames>=x1) {
                cmi.animFrames-=x1;
                cmi.animPos=index2+1; // skip ","
                continue;
            }
            int shown=frame%frameCount;
            // Frames wrap into range, and negative values are moved up, e.g. frame -1 with 4
            // frames shows frame 3.
            if (shown<0) shown=frameCount+shown;
            cmi.sprite.setFrame(shown);
            cmi.sprite.setVisible(visible);
            return;
        }
    }

    private void updateAnimations(int tick) {
        // Only named items of a non-zero type that already have a sprite are animated.
        if (!shown||dialog==null) return;
        CommandLineItem cmi;
        MapIterator s1=buttons.iterator();
        while (s1.hasNext()) {
            PooledBytes name=(PooledBytes)s1.next();
            cmi=(CommandLineItem)buttons.get(name);
            if (cmi.name==null) continue;
            if (cmi.type==0) continue;
            if (cmi.sprite==null) continue;
            animate(cmi,tick);
        }
        s1.release();
    }

    public void registerSprite(PooledBytes name, Element m1) {
        if (name==null || m1==null) return;
        // The element joins the current overlay right away, and applyOverlay adds it to any
        // overlay created later.
        if (this.renderer != null) m1.addLayer(this.renderer);
        renderersByName.put(name.copy(),m1);
    }

    public void unregisterSprite(PooledBytes name) {
        if (name==null) return;
        // The table entry is removed before the element is released, so clearRenderers cannot
        // release it a second time.
        Element m1=(Element)renderersByName.remove(name);
        if (m1!=null) renderHost.releaseSprite(m1);
    }

    private void applyOverlay() {
        if (renderer==null) return;
        MapIterator s1=renderersByName.iterator();
        while (s1.hasNext()) {
            PooledBytes name=(PooledBytes)s1.next();
            Element m1=(Element)renderersByName.get(name);
            m1.addLayer(renderer);
        }
        s1.release();
    }

    /**
     * Releases every registered element and then drops the keys.
     */
    public void clearRenderers() {
        MapIterator s1=renderersByName.iterator();
        while (s1.hasNext()) {
            PooledBytes name=(PooledBytes)s1.next();
            Element m1=(Element)renderersByName.get(name);
            renderHost.releaseSprite(m1);
        }
        s1.release();
        renderersByName.clearKeys();
    }

    private void ensureHelp() {
        // The help table is built once and kept until disposeHelp.
        if (helpTexts!=null) return;
        helpTexts=PooledHashtable.obtain();

        setHelpLines(messageLines);
    }

    private void setHelpLines(PooledBytes[] lines) {
        if (lines==null) throw new RuntimeException(messages[11]);
        int start=1;
        // At least two entries are needed: the key and one line.
        if (lines.length<start+1) throw new RuntimeException(messages[11]);
        PooledBytes key=lines[0],value;
        TextBuilder tb=TextBuilder.obtain();
        // Every line, including the last, gets a trailing newline, e.g. [k, a, b] stores "a\nb\n"
        // under k before encoding.
        for (int i=start;i<lines.length;i++) {
            tb.appendBytes(lines[i]);
            tb.appendString("\n");
        }
        PooledBytes text=tb.toByteString();
        PooledBytes sb1=PooledBytes.of(DialogWidget.class.getName());
        value=BufferFactory.encode(text,keyA,sb1);
        sb1.release();
        text.release();

        helpTexts.put(key.copy(),value);
    }

    private void disposeHelp() {
        // clean cache
        if (helpTexts!=null) {
            helpTexts.clearAll();
            helpTexts.recycle();
            helpTexts=null;
        }
    }

    private void openHelp(PooledBytes name) {
        // A key not in the table throws with messages[11], which is also used for a load that does
        // not yield a DialogSpec.
        PooledBytes value=(PooledBytes)helpTexts.get(name);
        if (value==null) throw new RuntimeException(messages[11]);

        // The loader is set up with the host's language and resource loader and released right
        // after loading.
        Loader loader=Loader.obtain();
        loader.setType(DialogSpec.class);
        loader.setLanguage(renderHost.getLanguage());
        loader.setResourceLoader((ResourceLoader2)renderHost.lookup(ResourceLoader2.KEY));
        PooledBytes sb2=PooledBytes.of(messages[14]);
        Resource spec=loader.load(typeKey,value,sb2);
        sb2.release();
        loader.release();
        if (!(spec instanceof DialogSpec)) throw new RuntimeException(messages[11]);

        // The current dialog is closed and the panel hidden first, so show below rebuilds
        // everything around the help dialog.
        closeDialog();
        hide();

        showDialog((DialogSpec)spec);
        show();
        requireRef().onHelpOpened();

        // Set last; from now on the close-default variable or a hidden panel unloads the help.
        scriptActive=true;
    }

    private void unloadScript() {
        // Acts once per help session and notifies the owner that help closed.
        if (scriptActive) {
            scriptActive=false;
            closeDialog();
            hide();
            requireRef().onHelpClosed();
        }
    }

    private void onDialogEnd(int tick) {
        if (!scriptActive) return;

        // A help dialog whose panel has been hidden by other means is unloaded on the next tick.
        if (!shown) {
            unloadScript();
            return;
        }
    }

    public void showHelp() {
        ScreenManager manager=requireRef().getScreenManager();
        // Help opens only over an active screen manager, which is suspended first.
        if (manager==null) return;
        if (manager.isActive()==false) return;

        manager.suspend();

        ensureHelp();
        // The key is the help prefix followed by the host language; openHelp throws when no stored
        // help matches it.
        PooledBytes prefix=PooledBytes.of(messages[16]);
        PooledBytes sb=BufferFactory.concat(prefix,renderHost.getLanguage());
        prefix.release();

        openHelp(sb);
        sb.release();
    }

    public void setInputOwner(Object owner) {
        inputOwner=owner;
    }

    public void clearInputOwner(Object owner) {
        // Clears only when the same object is passed, so a stale owner cannot clear a newer one.
        if (this.inputOwner==owner) this.inputOwner=null;
    }

    protected void applyConfig(Component2 component) {
        super.applyConfig(component);

        // Every getStyle cast to ViewStyle in this class relies on this check, which runs after
        // the base class has applied the component.
        if (!(component instanceof ViewStyle)) {
            throw new RuntimeException(new StringBuffer(messages[15]).append(component).toString());
        }
    }

    public void release() {
        // Re-running initLayers closes the dialog, re-resolves the layer sets and hides the panel.
        initLayers();
    }

    public void setFrame(int tick) {
        // The frame tick is passed to onAction as the animation tick count.
        onAction(tick);
    }

    public void flush() {
        // Widgets are refreshed before the mouse-driven redraw runs.
        refreshWidgets();
        flushMouse();
    }

    public boolean onPointerPress(MousePressedEvent event) {
        // Disabled input never consumes. An idle panel only reports whether the point is inside,
        // and the input owner gets the first chance after that.
        if (!inputEnabled) return false;
        if (isIdle()) return containsPoint(event.x,event.y);
        if (inputOwner instanceof Hoverable&&((Hoverable)inputOwner).onPointerPress(event)) return true;
        // The position is stored before handleClick so the hit tests use this event's coordinates.
        setMousePos(event.x,event.y);
        if (handleClick()) return true;
        if (containsPoint(event.x,event.y)) return true;
        return false;
    }

    public boolean onPointerMove(MouseDraggedEvent event) {
        if (!inputEnabled) return false;
        if (isIdle()) return containsPoint(event.x,event.y);
        if (inputOwner instanceof Hoverable&&((Hoverable)inputOwner).onPointerMove(event)) return true;
        setMousePos(event.x,event.y);
        if (containsPoint(event.x,event.y)) return true;
        return false;
    }

    public boolean accept(MouseReleasedEvent event) {
        if (!inputEnabled) return false;
        if (isIdle()) return containsPoint(event.x,event.y);
        // A release is consumed only by the input owner or by an idle panel containing the point;
        // otherwise it just updates the pointer position.
        if (inputOwner instanceof Acceptor&&((Acceptor)inputOwner).accept(event)) return true;
        setMousePos(event.x,event.y);
        return false;
    }

    public boolean accept(MouseMovedEvent event) {
        if (!inputEnabled) return false;
        if (isIdle()) return containsPoint(event.x,event.y);
        if (inputOwner instanceof Acceptor&&((Acceptor)inputOwner).accept(event)) return true;
        setMousePos(event.x,event.y);
        return false;
    }

    public boolean onWheel(PooledKeyEvent event) {
        return false;
    }

    public boolean onKey(KeyReleasedEvent event) {
        return false;
    }

    public static DialogWidget getInstance() {
        // Returns a pooled instance; the pool is expected to run reset on it before use.
        return (DialogWidget)pool.obtain();
    }

    public void dispose() {
        pool.free(this);
    }

    public void reset() {
        // Fresh tables are allocated, and the panel starts hidden and suspended with no pointer
        // position, so nothing is hovered before the first event.
        super.reset();
        shown=false;
        mouseMoved=false;
        mouseX=-1;
        mouseY=-1;
        buttons=PooledHashtable.obtain();
        pendingItems=PooledHashtable.obtain();
        renderersByName=PooledHashtable.obtain();
        scriptActive=false;
        scrollX=0;
        scrollY=0;
        suspended=true;
    }

    public void clearReferences() {
        // releaseLayers runs first because it iterates buttons and renderersByName, which are
        // recycled just below.
        releaseLayers();
        disposeHelp();

        renderersByName.recycle();
        renderersByName=null;

        buttons.recycle();
        buttons=null;
        pendingItems.recycle();
        pendingItems=null;

        super.clearReferences();
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // A missing class becomes an unchecked NoClassDefFoundError with the same message.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    private static char[] toChars(String text) {
        // toCharArray gives a fresh array, so the in-place change below never touches the string.
        // Only a one-element array is changed, by XOR with a fixed constant; any other length is
        // returned unchanged.
        char[] chars=text.toCharArray();
        char[] source=chars;
        int length;
        char[] result;
        do {
            length=source.length;
            result=chars;
            if (length!=1) {
                return result;
            }
            chars=result;
            source=result;
        } while (length==0);
        result=chars;
        source[0]^=0x6c;
        return result;
    }

    private static String decode(char[] chars) {
        // Each character is XORed in place with one of five constants chosen by its index modulo
        // 5, and the result is returned interned; an empty array returns at once.
        int length=chars.length;
        int pos=0;
        int end=length;
        char[] buffer=chars;
        int done;
        if (length==1) {
            done=0;
        } else {
            done=1;
        }
        while (true) {
            if (done!=0) {
                if ((end=end)<=pos) {
                    return new String(buffer).intern();
                }
                done=0;
                continue;
            }
            char[] target=buffer;
            int index=pos;
            while (true) {
                char ch=target[index];
                int key;
                switch (pos%5) {
                    case 0:
                        key=61;
                        break;
                    case 1:
                        key=126;
                        break;
                    case 2:
                        key=64;
                        break;
                    case 3:
                        key=38;
                        break;
                    default:
                        key=108;
                        break;
                }
                target[index]=(char)(ch^key);
                pos++;
                if ((end=end)!=0) {
                    done=1;
                    break;
                }
                target=buffer;
                index=end;
            }
        }
    }

}
