package com.obnonex.client;

import com.obnonex.core.SoundSequencer;

import net.minecraft.class_1102;
import net.minecraft.class_1113;
import net.minecraft.class_1117;
import net.minecraft.class_2960;
import net.minecraft.class_3419;

/**
 * UMA instância de som sequenciado: toca um id de evento do registro na
 * categoria MASTER, com o pitch do slot, em posição absoluta ou relativa ao
 * ouvinte.
 *
 * Volume e posição são relidos do [SoundSequencer] a cada tick; acaba quando
 * o slot é liberado ou reutilizado.
 */
final class SequencedSound extends class_1102 implements class_1117 {
    private final SoundSequencer seq;
    private final int slot;
    private final long serial;
    private boolean done;

    SequencedSound(SoundSequencer seq, int slot, long serial, class_2960 id) {
        super(id, class_3419.field_15250, class_1113.method_43221());
        this.seq = seq;
        this.slot = slot;
        this.serial = serial;
        // Pitch is clamped to 0.5..2.
        this.field_5441 = Math.max(0.5f, Math.min(2f, seq.pitch(slot)));
        this.field_5446 = false;
        this.field_5451 = 0;
        this.field_18936 = !seq.positional(slot);
        this.field_5440 = field_18936 ? class_1113.class_1114.field_5478
                : class_1113.class_1114.field_5476;
        // Copied once here so the first frame already has the slot's volume and position.
        copy();
    }

    private void copy() {
        // Volume is capped at 1 with no lower clamp.
        this.field_5442 = Math.min(1f, seq.volume(slot));
        if (seq.positional(slot)) {
            this.field_5439 = seq.x(slot);
            this.field_5450 = seq.y(slot);
            this.field_5449 = seq.z(slot);
        } else {
            // Non-positional slots sit at 0,0,0, matching field_18936 set in the constructor.
            this.field_5439 = 0; this.field_5450 = 0; this.field_5449 = 0;
        }
    }

    long serial() { return serial; }
    int slot() { return slot; }

    @Override
    public boolean method_4785() { return true; }

    @Override
    public boolean method_4793() { return done; }

    @Override
    public void method_16896() {
        // Slot liberado ou reutilizado: encerra.
        if (!seq.active(slot) || seq.serial(slot) != serial) {
            done = true;
            return;
        }
        copy();  // volume/posição atualizados
    }
}
