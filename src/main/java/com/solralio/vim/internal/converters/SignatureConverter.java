package com.solralio.vim.internal.converters;

import com.solralio.vim.api.common.signature_capture.ImageFormatType;
import com.solralio.vim.api.common.signature_capture.Signature;
import com.solralio.vim.api.common.signature_capture.SignatureArea;
import com.solralio.vim.api.common.signature_capture.SignaturePt;
import com.solralio.vim.api.terminal_information.TerminalInformation;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.display_output._vf_OutputSignature;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.signature.AreaSize;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.signature.RawSignature;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.signature.SignatureImage;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.signature.SignaturePoint;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.signature.SignatureType;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.signature._vf_Signature;
import com.solralio.vim.internal.terminal_identification.DecisionCallback;

import java.util.Base64;

/**
 * Carries an identified terminal with the callback that accepts or rejects it, and converts
 * signatures between the API and the transport form.
 */
public class SignatureConverter {

    private final TerminalInformation terminalInformation;
    private final DecisionCallback terminalIdentification;

    public SignatureConverter(TerminalInformation terminalInformation, DecisionCallback terminalIdentification) {
        this.terminalInformation = terminalInformation;
        this.terminalIdentification = terminalIdentification;
    }

    public TerminalInformation getTerminalInformation() {
        return terminalInformation;
    }

    public DecisionCallback getTerminalIdentification() {
        return terminalIdentification;
    }

    public static _vf_Signature toTransportSignature(Signature signature) {
        if (signature == null) {
            return null;
        }
        _vf_Signature transportSignature = new _vf_Signature();
        transportSignature.SignatureVerified = signature.isVerified();
        if (signature.getImageData() != null) {
            SignatureImage image = new SignatureImage();
            image.ImageFormat = signature.getImageFormat() == null ? null : signature.getImageFormat().name();
            image.ImageData = Base64.getEncoder().encodeToString(signature.getImageData());
            transportSignature.SignatureImage = image;
            transportSignature.SignatureType = SignatureType.SignatureImage;
        } else if (signature.getPoints() != null) {
            RawSignature rawSignature = new RawSignature();
            if (signature.getArea() != null) {
                rawSignature.AreaSize = new AreaSize();
                rawSignature.AreaSize.X = String.valueOf(signature.getArea().getWidth());
                rawSignature.AreaSize.Y = String.valueOf(signature.getArea().getHeight());
            }
            rawSignature.SignaturePoint = new SignaturePoint[signature.getPoints().length];
            for (int i = 0; i < signature.getPoints().length; i++) {
                SignaturePoint point = new SignaturePoint();
                point.X = String.valueOf(signature.getPoints()[i].getX());
                point.Y = String.valueOf(signature.getPoints()[i].getY());
                rawSignature.SignaturePoint[i] = point;
            }
            transportSignature.RawSignature = rawSignature;
            transportSignature.SignatureType = SignatureType.SignaturePoints;
        }
        return transportSignature;
    }

    public static Signature fromOutputSignature(_vf_OutputSignature outputSignature) {
        if (outputSignature == null || outputSignature._vf_Signature == null) {
            return null;
        }
        _vf_Signature transportSignature = outputSignature._vf_Signature;
        Signature.Builder builder = new Signature.Builder()
                .verified(Boolean.TRUE.equals(transportSignature.SignatureVerified));
        SignatureImage image = transportSignature.SignatureImage;
        if (image != null && image.ImageData != null) {
            builder.imageFormat(image.ImageFormat == null ? null : ImageFormatType.valueOf(image.ImageFormat))
                    .imageData(Base64.getDecoder().decode(image.ImageData));
        }
        RawSignature rawSignature = transportSignature.RawSignature;
        if (rawSignature != null) {
            if (rawSignature.AreaSize != null) {
                builder.area(new SignatureArea(Integer.parseInt(rawSignature.AreaSize.X),
                        Integer.parseInt(rawSignature.AreaSize.Y)));
            }
            if (rawSignature.SignaturePoint != null) {
                SignaturePt[] points = new SignaturePt[rawSignature.SignaturePoint.length];
                for (int i = 0; i < points.length; i++) {
                    points[i] = new SignaturePt(Integer.parseInt(rawSignature.SignaturePoint[i].X),
                            Integer.parseInt(rawSignature.SignaturePoint[i].Y));
                }
                builder.points(points);
            }
        }
        return builder.build();
    }
}
